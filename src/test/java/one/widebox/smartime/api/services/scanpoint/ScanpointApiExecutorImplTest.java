/*
 * Checks how the scanpoint executor handles a device request. It validates the device id and
 * secret, marks the device alive, and calls the service method named by the api with the device
 * profile and the raw payload. The executor is built without its container, so each collaborator
 * is a lambda or dynamic proxy written into a private field by reflection. The recording service
 * proxy lists every call, so the test can assert which requests reached the service.
 */
package one.widebox.smartime.api.services.scanpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.jchr.services.loggers.ApiLogger;
import one.widebox.smartime.api.ResponseMessage;
import one.widebox.smartime.api.dtos.scanpoint.DeviceProfile;

import org.junit.Test;

public class ScanpointApiExecutorImplTest {

	@Test
	public void dispatchesKnownApisOfValidDevicesOnly() throws Exception {
		final List<String> calls = new ArrayList<>();
		final List<Long> alive = new ArrayList<>();
		ScanpointApiService service = (ScanpointApiService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{ScanpointApiService.class}, (proxy, method, args) -> {
					DeviceProfile p = (DeviceProfile) args[0];
					calls.add(method.getName() + ":" + p.getId() + ":" + p.getDeviceId() + ":" + p.getDeviceSecret() + ":" + args[1]);
					return ResponseMessage.RESPONSE_OK;
				});
		ScanpointApiExecutorImpl executor = new ScanpointApiExecutorImpl();
		inject(executor, "scanpointApiService", service);
		inject(executor, "deviceAliveService", (DeviceAliveService) p -> alive.add(p.getId()));
		inject(executor, "apiLogger", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{ApiLogger.class}, (proxy, method, args) -> null));
		// Only the secret s3cret is accepted. The profile returned has id 7 and no secret set, so
		// the secret the service sees is filled in by the executor.
		inject(executor, "deviceValidator", (DeviceValidator) (deviceId, deviceSecret) -> {
			if (!"s3cret".equals(deviceSecret))
				return null;
			DeviceProfile p = new DeviceProfile();
			p.setId(7L);
			p.setDeviceId(deviceId);
			return p;
		});

		assertSame(ResponseMessage.RESPONSE_OK, executor.execute("D1", "s3cret", "listStaff", "{}"));
		// registerDevice reaches the service despite the wrong secret. Its profile holds only the
		// device id, and no alive mark is recorded for it.
		assertSame(ResponseMessage.RESPONSE_OK, executor.execute("D2", "-", "registerDevice", "{\"a\":1}"));
		assertEquals(Arrays.asList("listStaff:7:D1:s3cret:{}", "registerDevice:null:D2:null:{\"a\":1}"), calls);
		assertEquals(Arrays.asList(7L), alive);

		// A rejected secret gives 5001, an unknown api name gives 4002 and a null api name gives
		// 4003. The call count staying at 2 shows that none of them reached the service.
		assertSame(ResponseMessage.RESPONSE_5001, executor.execute("D1", "wrong", "listStaff", "{}"));
		assertSame(ResponseMessage.RESPONSE_4002, executor.execute("D1", "s3cret", "dropEverything", "{}"));
		assertSame(ResponseMessage.RESPONSE_4003, executor.execute("D1", "s3cret", null, "{}"));
		assertEquals(2, calls.size());
	}

	/**
	 * getDeclaredField finds only fields declared on the target's own class, not inherited ones.
	 */
	private static void inject(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
