package cn.dallalia.kafka.annotation;

/**
 * Stand-in for the messaging framework's message type; only its ordinal is stored.
 */
public enum KafkaMessageType {
	NORMAL
}
