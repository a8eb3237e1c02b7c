package cn.dallalia.kafka.annotation;

/**
 * Stand-in for the messaging framework's handling state; the ordinal goes into
 * event_consumer_group.state, and ackDeal clears a group's rows in state 0, the failures.
 */
public enum KafkaDealState {
	FAIL, SUCCESS
}
