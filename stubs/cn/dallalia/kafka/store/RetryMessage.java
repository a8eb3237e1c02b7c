package cn.dallalia.kafka.store;

/**
 * Stand-in for the messaging framework's message due for (re)sending, as topsRetry lists it.
 */
public class RetryMessage {
	private String topic;
	private String uuid;
	private String message;
	private String consumerGroup;

	public String getTopic() {
		return topic;
	}

	public String getUuid() {
		return uuid;
	}

	public String getMessage() {
		return message;
	}

	public String getConsumerGroup() {
		return consumerGroup;
	}

	public void setTopic(final String topic) {
		this.topic = topic;
	}

	public void setUuid(final String uuid) {
		this.uuid = uuid;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public void setConsumerGroup(final String consumerGroup) {
		this.consumerGroup = consumerGroup;
	}
}
