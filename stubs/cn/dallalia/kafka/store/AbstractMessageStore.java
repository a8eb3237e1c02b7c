package cn.dallalia.kafka.store;

import cn.dallalia.kafka.annotation.KafkaAckType;
import cn.dallalia.kafka.annotation.KafkaMessageState;
import cn.dallalia.kafka.annotation.KafkaMessageType;

/**
 * Stand-in for the messaging framework's store contract, through which the framework keeps
 * published messages and the results of sending and handling them.
 */
public abstract class AbstractMessageStore {
	public abstract void store(String topic, int retries, KafkaMessageType type, KafkaAckType ackType, String message);

	public abstract void sendState(String topic, String uuid, KafkaMessageState state);

	public abstract void retryMessage(long offSet, String uuid, String topic, String consumerGroup, long maxAckCount);

	public abstract void ackDeal(String topic, long offSet, String uuid, String consumerGroup, KafkaAckType ackType);
}
