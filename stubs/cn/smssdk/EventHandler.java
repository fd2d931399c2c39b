package cn.smssdk;

/** Stand-in for the SMS SDK's event handler (see SMSSDK): the one member the activities call. */
public interface EventHandler {

	void afterEvent(int event, int result, Object data);
}
