/*
 * MyBatis-Plus mapper giving the standard CRUD and wrapper queries for MessageConsumerGroup rows.
 */
package cn.dallalia.storage.mapper;

import cn.dallalia.storage.entity.MessageConsumerGroup;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface IMessageConsumerGroupMapper extends BaseMapper<MessageConsumerGroup> {
	
}
