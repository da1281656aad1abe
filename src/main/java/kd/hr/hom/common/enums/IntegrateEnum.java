package kd.hr.hom.common.enums;

/**
 * Values of the integration log (hom_integratelog): integrate spot, integrate method, send status, consume status.
 */
public enum IntegrateEnum {

    INTEGRATE_SPOT_PERSON("1", "人员档案"),
    INTEGRATE_MQ("1", "消息队列"),
    SEND_SUCCESS("1", "发送成功"),
    SEND_FAIL("-1", "发送失败"),
    CONSUME_WAIT("1", "待消费");

    private final String value;
    private final String name;

    IntegrateEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
