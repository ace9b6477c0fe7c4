package transfer.send;

/** 用于在发送线程中向UI线程发送消息的callback */
public interface SendCallback {
}
