/*
 * Stores messages in the database through the two mappers, implementing the AbstractMessageStore
 * operations. store inserts a new event row, and sendState records each send attempt on the row
 * found by topic and uuid. retryMessage creates a child retry row when nothing is left unsent and
 * the group has not passed maxAckCount, then records the failure on the group's row. ackDeal
 * upserts a group row for automatic acks and then deletes that uuid and group's rows whose state
 * is 0.
 */
package cn.dallalia.storage.service;

import cn.dallalia.kafka.annotation.KafkaAckType;
import cn.dallalia.kafka.annotation.KafkaMessageState;
import cn.dallalia.kafka.annotation.KafkaMessageType;
import cn.dallalia.kafka.store.AbstractMessageStore;
import cn.dallalia.storage.entity.MessageConsumerGroup;
import cn.dallalia.storage.entity.MessageEventEntery;
import cn.dallalia.storage.mapper.IMessageConsumerGroupMapper;
import cn.dallalia.storage.mapper.IMessageEventEnteryMapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class YqtMessageStore extends AbstractMessageStore{
	@Autowired
	private IMessageEventEnteryMapper iMessageEventEnteryMapper;
	@Autowired
	private IMessageConsumerGroupMapper consumerGroupMapper;
	
	@Override
	public void store(String topic, int retries, KafkaMessageType type, KafkaAckType ackType, String message) {
		MessageEventEntery entery = new MessageEventEntery();
		entery.created(topic, retries, type, ackType, message);
		iMessageEventEnteryMapper.insert(entery);
	}

	@Override
	public void sendState(String topic, String uuid, KafkaMessageState state) {
		// The raw "limit 0,1" suffix takes only the first match when several rows share topic and
		// uuid; a missing row is silently ignored.
		MessageEventEntery entery = iMessageEventEnteryMapper.selectOne(new QueryWrapper<MessageEventEntery>()
				.eq("topic", topic).eq("uuid_", uuid).last(" limit 0,1"));
		if(entery!=null) {
			entery.modified(state);
			iMessageEventEnteryMapper.updateById(entery);
		}
	}

	@Override
	public void retryMessage(long offSet, String uuid, String topic,String consumerGroup,long maxAckCount) {
		MessageEventEntery entery = iMessageEventEnteryMapper.selectOne(new QueryWrapper<MessageEventEntery>()
				.eq("uuid_",uuid).eq("topic", topic).last(" limit 0,1"));
		if(entery==null) {
			return;
		}
		// Only when the count is zero or less is a new retry scheduled, which stops a second retry
		// from stacking on one still waiting.
		long unSendCount = countUnSend(consumerGroup, uuid, topic,entery.getParentId());
		System.out.println(unSendCount);
		if(entery!=null && unSendCount<=0) {
			// Counts earlier retries for this group as rows whose parent_id is this row's id.
			int count = iMessageEventEnteryMapper.selectCount(new QueryWrapper<MessageEventEntery>().eq("parent_id", entery.getId())
					.eq("consumer_group_", consumerGroup));
			// The check uses <=, so with maxAckCount 3 the counts 0 to 3 each create a retry and
			// count 4 stops.
			if(count<=maxAckCount) {
				// retry mutates entery in place, so getNextSendTime below returns the retry's
				// time; when no retry is made, it returns the loaded row's own time.
				entery.retry(consumerGroup, count);
				iMessageEventEnteryMapper.insert(entery);
			} 
			
			MessageConsumerGroup group = consumerGroupMapper.selectOne(new QueryWrapper<MessageConsumerGroup>().eq("uuid_", uuid)
					.eq("consumer_group_", consumerGroup).last("limit 0,1"));
			// The group row is an upsert keyed by uuid and group; an existing row gets only its
			// offset and next time changed, not its state.
			if(group==null) {
				group = new MessageConsumerGroup();
				group.fail(offSet, uuid, consumerGroup, entery.getNextSendTime());
				consumerGroupMapper.insert(group);
			} else {
				group.setOffSet_(offSet);
				group.setNextSendTime(entery.getNextSendTime());
				consumerGroupMapper.updateById(group);
			}
		} 
	}
	
	private int countUnSend(String consumerGroup,String uuid,String topic,long parentId) {
		return iMessageEventEnteryMapper.countUnsend(consumerGroup, uuid, topic,parentId);
	}

	@Override
	public void ackDeal(String topic,long offSet, String uuid, String consumerGroup, KafkaAckType ackType) {
		// Only the AUTO ack type writes a group row.
		if(KafkaAckType.AUTO.equals(ackType)) {
			MessageConsumerGroup group = consumerGroupMapper.selectOne(new QueryWrapper<MessageConsumerGroup>().eq("uuid_", uuid)
					.eq("consumer_group_", consumerGroup).last("limit 0,1"));
			if(group==null) {
				group = new MessageConsumerGroup();
				group.ack(offSet, uuid, consumerGroup);
				consumerGroupMapper.insert(group);
			} else {
				group.setOffSet_(offSet);
				// An existing row keeps its earlier state here, unlike a new row, which ack sets
				// to SUCCESS.
				group.setNextSendTime(LocalDateTime.now());
				consumerGroupMapper.updateById(group);
			}
		} else if(KafkaAckType.RPC.equals(ackType)) {
			
		}
		// Runs for every ack type, removing this uuid and group's rows whose state is ordinal 0 of
		// KafkaDealState.
		consumerGroupMapper.delete(new QueryWrapper<MessageConsumerGroup>().eq("uuid_", uuid).eq("consumer_group_", consumerGroup).eq("state", 0));
	}

}
