package info.privonor.wx.common;

/**
 * 类描述: 微信事件类型定义 <br/>
 */

public interface EventType {

    // 订阅事件类型
    public static final String SUBSCRIBE = "subscribe";

    // 取消订阅事件类型
    public static final String UNSUBSCRIBE = "unsubscribe";

    // 扫描带参数二维码事件类型
    public static final String SCAN = "scan";

    // 上报地理位置事件类型
    public static final String LOCATION = "LOCATION";

    // 点击菜单事件类型
    public static final String CLICK = "CLICK";
}
