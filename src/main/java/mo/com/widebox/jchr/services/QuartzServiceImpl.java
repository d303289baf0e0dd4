/*
 * Compares the server clock with a Unix time fetched through WorldTimeApiSupport and emails an
 * alert through AlertService when they differ by more than five seconds. A fetched value of zero
 * counts as a failure: the method waits one minute, tries once more, and skips the comparison if
 * the value is still not positive.
 */
package mo.com.widebox.jchr.services;

import mo.com.widebox.jchr.services.web.WorldTimeApiSupport;

import org.apache.tapestry5.ioc.annotations.Inject;

public class QuartzServiceImpl implements QuartzService {

    @Inject
    private WorldTimeApiSupport worldTimeApiSupport;

    @Inject
    private AlertService alertService;

    @Override
    public void checkTime() {
        long unixtime = getUnixtime();
        if (unixtime == 0L) {//若获取失败重试一次
            try {
                // This blocks the calling thread for 60 seconds; an interrupt only ends the wait
                // early, and the retry still runs.
                Thread.sleep(60 * 1000L);
            } catch (InterruptedException ignored) {
            }
            unixtime = getUnixtime();
        }
        if (unixtime > 0L) {
            long localTime = System.currentTimeMillis();
            // The fetched time is in seconds and the local clock in milliseconds, hence the factor
            // of 1000; a fetched 100 s against a local 106200 ms gives a diff of 6200, over the
            // 5000 ms limit, so an alert is sent.
            long diff = Math.abs(localTime - unixtime * 1000L);
            if (diff > 5000L) {
                alertService.sendAlertEmail(new StringBuilder("Server Time 誤差超過5秒(").append(diff).append(")。").toString());
            }
        }
    }

    private long getUnixtime() {
        return worldTimeApiSupport.getUnixtime();
    }
}
