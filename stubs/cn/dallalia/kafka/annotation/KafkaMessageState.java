package cn.dallalia.kafka.annotation;

/**
 * Stand-in for the messaging framework's send state; the ordinal goes into event_entry.state,
 * READY meaning stored and not yet sent.
 */
public enum KafkaMessageState {
	READY, SUCCESS, FAIL
}
