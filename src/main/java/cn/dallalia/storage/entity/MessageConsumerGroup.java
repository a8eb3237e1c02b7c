/*
 * Tracks how one consumer group handled one message, keyed by uuid_ and consumerGroup_, as a row
 * of event_consumer_group. The store calls ack after a successful automatic ack and fail after a
 * failed delivery; both fill in the offset, uuid, group and lastDealTime before the row is
 * inserted. They differ only in state and nextSendTime: ack sets the retry time to now, while fail
 * takes it from the caller. State is kept as an enum ordinal, so reordering KafkaDealState
 * constants changes what stored rows mean.
 */
package cn.dallalia.storage.entity;

import cn.dallalia.kafka.annotation.KafkaDealState;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.annotation.Version;

import java.time.LocalDateTime;

@TableName(value = "event_consumer_group", autoResultMap = true)
public class MessageConsumerGroup {
	@TableId(type = IdType.AUTO)
	private Long id;
	/**
	 * MyBatis-Plus uses this field for optimistic locking on updates by id.
	 */
	@Version
	private long version;
	
	@TableField("uuid_")
	private String uuid_;
	
	/**
	 * Holds KafkaDealState.ordinal(); the store deletes rows of a uuid and group whose state is 0.
	 */
	private int state;
	
	@TableField("off_set_")
	private long offSet_;
	
	@TableField("consumer_group_")
	private String consumerGroup_;
	private LocalDateTime lastDealTime;
	protected LocalDateTime nextSendTime;

	
	/**
	 * Marks success, with nextSendTime equal to lastDealTime, so no later retry is scheduled
	 * beyond now.
	 */
	public void ack(long offSet, String uuid_, String consumerGroup_) {	
		this.offSet_ = offSet;
		this.uuid_ = uuid_;
		this.consumerGroup_ = consumerGroup_;
		this.lastDealTime = LocalDateTime.now();
		this.nextSendTime = LocalDateTime.now();
		this.state = KafkaDealState.SUCCESS.ordinal();
	}
	
	/**
	 * Marks failure; nextSendTime comes from the caller, which in the store is the retry row's
	 * scheduled time.
	 */
	public void fail(long offSet, String uuid_,String consumerGroup_,LocalDateTime nextSendTime) {
		this.uuid_ = uuid_;
		this.offSet_ = offSet;
		this.consumerGroup_ = consumerGroup_;
		this.lastDealTime = LocalDateTime.now();
		this.state = KafkaDealState.FAIL.ordinal();
		this.nextSendTime = nextSendTime;	
	}

	public Long getId() {
		return id;
	}

	public long getVersion() {
		return version;
	}

	public String getUuid_() {
		return uuid_;
	}

	public int getState() {
		return state;
	}

	public long getOffSet_() {
		return offSet_;
	}

	public String getConsumerGroup_() {
		return consumerGroup_;
	}

	public LocalDateTime getLastDealTime() {
		return lastDealTime;
	}

	public LocalDateTime getNextSendTime() {
		return nextSendTime;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setVersion(final long version) {
		this.version = version;
	}

	public void setUuid_(final String uuid_) {
		this.uuid_ = uuid_;
	}

	public void setState(final int state) {
		this.state = state;
	}

	public void setOffSet_(final long offSet_) {
		this.offSet_ = offSet_;
	}

	public void setConsumerGroup_(final String consumerGroup_) {
		this.consumerGroup_ = consumerGroup_;
	}

	public void setLastDealTime(final LocalDateTime lastDealTime) {
		this.lastDealTime = lastDealTime;
	}

	public void setNextSendTime(final LocalDateTime nextSendTime) {
		this.nextSendTime = nextSendTime;
	}
		
}
