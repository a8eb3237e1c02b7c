/*
 * Provides the standard CRUD for event_entry rows, plus two custom queries. topsRetry takes a row
 * limit and the current time as a string and returns RetryMessage rows. countUnsend counts rows by
 * consumer group, uuid, topic and parent id.
 */
package cn.dallalia.storage.mapper;

import cn.dallalia.kafka.store.RetryMessage;
import cn.dallalia.storage.entity.MessageEventEntery;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface IMessageEventEnteryMapper extends BaseMapper<MessageEventEntery> {
	List<RetryMessage> topsRetry(@Param("num")int num,@Param("nowDateTime")String nowDateTime);
	int countUnsend(@Param("consumerGroup")String consumerGroup,@Param("uuid")String uuid,@Param("topic")String topic,@Param("parentId")long parentId);
}
