package cn.dallalia.kafka.annotation;

/**
 * Stand-in for the messaging framework's ack type: AUTO acks are recorded by the store, RPC acks are not.
 */
public enum KafkaAckType {
	AUTO, RPC
}
