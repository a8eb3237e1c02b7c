/*
 * Persists one published message in event_entry and moves it through its send and retry life
 * cycle. created fills a new row, reading uuid_ and consumerGroup_ from the JSON payload itself.
 * modified records a send attempt and pushes the next attempt back. retry reuses a loaded row as a
 * new child row for one consumer group, linked to the first row through parentId. Message type,
 * ack type and state are stored as enum ordinals.
 */
package cn.dallalia.storage.entity;

import cn.dallalia.kafka.annotation.KafkaAckType;
import cn.dallalia.kafka.annotation.KafkaMessageState;
import cn.dallalia.kafka.annotation.KafkaMessageType;
import cn.dallalia.kafka.utils.json.JsonHelper;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.yqtsoft.framework.common.entity.AuditingEntity;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;

@TableName(value = "event_entry", autoResultMap = true)
public class MessageEventEntery extends AuditingEntity{
	@TableId(type = IdType.AUTO)
	private Long id;
	/**
	 * 消息唯一标识
	 */
	@TableField("uuid_")
	private String uuid_;
	/**
	 * 父消息
	 */
	private long parentId;
	/**
	 * 消息内容
	 */
	private String eventMessage;
	/**
	 * 消息类型
	 */
	private int eventType;
	/**
	 * ack 类型
	 */
	
	private int ackType;
	/**
	 * 发布主题
	 */
	private String topic;
	/**
	 * 已发送次数
	 */
	private int sendTimes;
	/**
	 * 允许重试次数
	 */
	private int retries;
	/**
	 * 发布状态
	 */
	private int state;
	
	@TableField("consumer_group_")
	private String consumerGroup_;
	
	private LocalDateTime nextSendTime;
	
	/**
	 * The message must be JSON that resolves to a map; it is parsed once for each key read.
	 * nextSendTime is set three seconds in the past, so the row is already due when inserted.
	 */
	public void created(String topic,int retries,KafkaMessageType type,KafkaAckType ackType,String message) {
		this.topic = topic;
		this.retries = retries;
		
		uuid_ = value("uuid_", message);
		consumerGroup_ = value("consumerGroup_", message);
		this.eventMessage = message;
		this.eventType = type.ordinal();
		this.ackType = ackType.ordinal();
		this.sendTimes = 0;
		this.retries = retries;
		this.state = KafkaMessageState.READY.ordinal();
		this.nextSendTime = LocalDateTime.now().minusSeconds(3);
	}
	
	/**
	 * Returns the key's value as text, or null when the key is absent or null; a numeric value
	 * such as 42 comes back as "42".
	 */
	private static String value(String name, String json) {
		final Map<?, ?> map = (Map<?, ?>) JsonHelper.resolve(json, Map.class);
		Object value = map.get(name);
		return value==null ? null : String.valueOf(value);
	}

	/**
	 * 重试之后的修改
	 * @param state
	 */
	public void modified(KafkaMessageState state) {
		// Counts the attempt first, so the backoff below uses the new total.
		this.state = state.ordinal();
		this.sendTimes+=1;
		// Cubic backoff in minutes, for example sendTimes 1 gives 1 minute, 2 gives 8 and 3 gives
		// 27.
		this.nextSendTime = LocalDateTime.now().plusMinutes((long) Math.pow(this.sendTimes,3));
	}
	
	/**
	 * Mutates this loaded row into a fresh row for insertion, not an update of the original.
	 */
	public void retry(String consumerGroup,int count) {
		// A parentId of 0 marks an original row; it becomes the parent, and every retry keeps
		// pointing at the first row.
		if(parentId == 0) {
			parentId = id;
		}
		// A null id lets the AUTO id type assign a new key on insert.
		id = null;
		setUuid_(UUID.randomUUID().toString());
		sendTimes = 0;
		// The delay grows with the number of earlier retries, for example count 0 gives 1 minute
		// and count 2 gives 27 minutes.
		this.nextSendTime = LocalDateTime.now().plusMinutes((long) Math.pow(count+1,3));
		// Resets the inherited version so the copied row starts its own version count.
		setVersion(0L);
		this.state = KafkaMessageState.READY.ordinal();
		this.consumerGroup_ = consumerGroup;
	}
	
	public Long getId() {
		return id;
	}
	public String getUuid_() {
		return uuid_;
	}
	public long getParentId() {
		return parentId;
	}
	public String getEventMessage() {
		return eventMessage;
	}
	public int getEventType() {
		return eventType;
	}
	public int getAckType() {
		return ackType;
	}
	public String getTopic() {
		return topic;
	}
	public int getSendTimes() {
		return sendTimes;
	}
	public int getRetries() {
		return retries;
	}
	public int getState() {
		return state;
	}

	public String getConsumerGroup_() {
		return consumerGroup_;
	}

	public LocalDateTime getNextSendTime() {
		return nextSendTime;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setUuid_(final String uuid_) {
		this.uuid_ = uuid_;
	}

	public void setParentId(final long parentId) {
		this.parentId = parentId;
	}

	public void setEventMessage(final String eventMessage) {
		this.eventMessage = eventMessage;
	}

	public void setEventType(final int eventType) {
		this.eventType = eventType;
	}

	public void setAckType(final int ackType) {
		this.ackType = ackType;
	}

	public void setTopic(final String topic) {
		this.topic = topic;
	}

	public void setSendTimes(final int sendTimes) {
		this.sendTimes = sendTimes;
	}

	public void setRetries(final int retries) {
		this.retries = retries;
	}

	public void setState(final int state) {
		this.state = state;
	}

	public void setConsumerGroup_(final String consumerGroup_) {
		this.consumerGroup_ = consumerGroup_;
	}

	public void setNextSendTime(final LocalDateTime nextSendTime) {
		this.nextSendTime = nextSendTime;
	}

}
