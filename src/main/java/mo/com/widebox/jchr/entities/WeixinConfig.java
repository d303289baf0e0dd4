/*
 * Holds one row with the app id and app secret text for the Weixin gateway, read and written
 * through plain getters and setters.
 */
package mo.com.widebox.jchr.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/** The Weixin gateway settings: a single row, WeixinConfig.DEFAULT_ID. */
@Entity(name = "t_WeixinConfig")
public class WeixinConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String appId;
	private String appSecret;

	/* the id of the only row */
	public static final Long DEFAULT_ID = 1L;

	/**
	 * There is no generator, so the caller sets the id; DEFAULT_ID is the value the class provides
	 * for it.
	 */
	@Id
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

}
