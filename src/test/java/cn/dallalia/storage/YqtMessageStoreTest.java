/*
 * Tests the store bean and its mappers together against the program's database. Each test starts
 * from empty event_entry and event_consumer_group tables holding one stored message, u1 of group
 * g0. The tests then call store, sendState, retryMessage and ackDeal, and check the rows those
 * calls leave. The helpers read u1's row, the copies made from it for a consumer group (rows with
 * u1's id as parent_id), and u1's rows in event_consumer_group for that group.
 */
package cn.dallalia.storage;

import static org.junit.jupiter.api.Assertions.*;

import cn.dallalia.kafka.annotation.KafkaAckType;
import cn.dallalia.kafka.annotation.KafkaDealState;
import cn.dallalia.kafka.annotation.KafkaMessageState;
import cn.dallalia.kafka.annotation.KafkaMessageType;
import cn.dallalia.kafka.store.AbstractMessageStore;
import cn.dallalia.kafka.store.RetryMessage;
import cn.dallalia.storage.entity.MessageConsumerGroup;
import cn.dallalia.storage.entity.MessageEventEntery;
import cn.dallalia.storage.mapper.IMessageConsumerGroupMapper;
import cn.dallalia.storage.mapper.IMessageEventEnteryMapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs the store's jobs through the program's own Spring context against MariaDB.
 */
@SpringBootTest
class YqtMessageStoreTest {
	/**
	 * The store takes the row's uuid_ and consumerGroup_ from these JSON fields of the payload, as
	 * storeKeepsReadyRowDueAtOnce checks, so tests find the row by u1 and not by an id.
	 */
	private static final String MESSAGE = "{\"uuid_\":\"u1\",\"consumerGroup_\":\"g0\",\"body\":1}";
	@Autowired
	private AbstractMessageStore store;
	@Autowired
	private IMessageEventEnteryMapper events;
	@Autowired
	private IMessageConsumerGroupMapper groups;
	@Autowired
	private JdbcTemplate jdbc;

	@BeforeEach
	void clean() {
		// Both tables are emptied before the store call, so every test sees exactly one event row
		// and no group rows; the counts of 1 and 0 and selectOne(null) below rely on this.
		jdbc.update("delete from event_entry");
		jdbc.update("delete from event_consumer_group");
		store.store("t", 2, KafkaMessageType.NORMAL, KafkaAckType.AUTO, MESSAGE);
	}

	private MessageEventEntery original() {
		return events.selectOne(new QueryWrapper<MessageEventEntery>().eq("uuid_", "u1"));
	}

	private List<Map<String, Object>> copies(String group) {
		return jdbc.queryForList("select uuid_, state from event_entry where parent_id = ? and consumer_group_ = ?", original().getId(), group);
	}

	private List<Map<String, Object>> groupRows(String group) {
		return jdbc.queryForList("select state, off_set_ from event_consumer_group where uuid_ = 'u1' and consumer_group_ = ?", group);
	}

	@Test
	void storeKeepsReadyRowDueAtOnce() {
		MessageEventEntery row = original();
		assertEquals("u1", row.getUuid_());
		assertEquals("g0", row.getConsumerGroup_());
		assertEquals(KafkaMessageState.READY.ordinal(), row.getState());
		assertEquals(0, row.getSendTimes());
		assertEquals(MESSAGE, row.getEventMessage());
		// A next send time no later than now means the row is due at once.
		assertFalse(row.getNextSendTime().isAfter(LocalDateTime.now()));
	}

	@Test
	void storeRefusesPayloadThatIsNotJson() {
		assertThrows(IllegalArgumentException.class, () -> store.store("t", 2, KafkaMessageType.NORMAL, KafkaAckType.AUTO, "not json"));
		// The count stays at 1, so a refused payload inserts nothing.
		assertEquals(1, events.selectCount(null));
	}

	@Test
	void sendStateRecordsResultAndPushesNextSend() {
		store.sendState("t", "u1", KafkaMessageState.FAIL);
		MessageEventEntery row = original();
		assertEquals(KafkaMessageState.FAIL.ordinal(), row.getState());
		assertEquals(1, row.getSendTimes());
		// One FAIL raises sendTimes from 0 to 1 and moves the next send more than 50 seconds
		// ahead.
		assertTrue(row.getNextSendTime().isAfter(LocalDateTime.now().plusSeconds(50)));
	}

	@Test
	void unknownUuidChangesNothing() {
		store.sendState("t", "nope", KafkaMessageState.SUCCESS);
		store.retryMessage(1, "nope", "t", "gA", 3);
		// An unknown uuid neither copies nor counts a send, and it writes no group row.
		assertEquals(1, events.selectCount(null));
		assertEquals(0, original().getSendTimes());
		assertEquals(0, groups.selectCount(null));
	}

	@Test
	void retryMessageQueuesCopyAndRecordsFailure() {
		store.retryMessage(7, "u1", "t", "gA", 3);
		List<Map<String, Object>> copies = copies("gA");
		assertEquals(1, copies.size());
		assertEquals(KafkaMessageState.READY.ordinal(), copies.get(0).get("state"));
		assertNotEquals("u1", copies.get(0).get("uuid_"));
		// The group row keeps the offset passed in, 7, with the FAIL ordinal.
		assertEquals(Map.of("state", KafkaDealState.FAIL.ordinal(), "off_set_", 7L), groupRows("gA").get(0));
	}

	@Test
	void retryMessageMakesNoCopyWhileOneIsUnsentNorPastMaxAckCount() {
		// Even with maxAckCount 0, the first call for a group makes a copy. The call with offset 8
		// makes no second copy while that copy is still READY, and it also leaves the group's
		// offset at 7.
		store.retryMessage(7, "u1", "t", "gA", 0);
		store.retryMessage(8, "u1", "t", "gA", 0);
		assertEquals(1, copies("gA").size());
		assertEquals(7L, groupRows("gA").get(0).get("off_set_"));
		// Copies carry their own uuid, so sendState marks the copy, not u1.
		store.sendState("t", (String) copies("gA").get(0).get("uuid_"), KafkaMessageState.SUCCESS);
		// Once the copy is sent, offset 9 gives no new copy (the limit is 0), but it does move the
		// group's offset to 9.
		store.retryMessage(9, "u1", "t", "gA", 0);
		assertEquals(1, copies("gA").size());
		assertEquals(9L, groupRows("gA").get(0).get("off_set_"));
		// The limit is counted per group, so gB still gets its first copy.
		store.retryMessage(9, "u1", "t", "gB", 0);
		assertEquals(1, copies("gB").size());
	}

	@Test
	void ackDealRecordsAutoAck() {
		store.ackDeal("t", 5, "u1", "gA", KafkaAckType.AUTO);
		MessageConsumerGroup row = groups.selectOne(null);
		assertEquals("gA", row.getConsumerGroup_());
		assertEquals(KafkaDealState.SUCCESS.ordinal(), row.getState());
		assertEquals(5L, row.getOffSet_());
	}

	@Test
	void ackDealClearsFailureAndRpcWritesNoRow() {
		store.retryMessage(7, "u1", "t", "gB", 3);
		// An RPC ack writes no row at all.
		store.ackDeal("t", 8, "u1", "gC", KafkaAckType.RPC);
		assertTrue(groupRows("gC").isEmpty());
		// gB held a FAIL row from retryMessage. The AUTO ack removes that row and adds no SUCCESS
		// row in its place, unlike gA in ackDealRecordsAutoAck.
		store.ackDeal("t", 8, "u1", "gB", KafkaAckType.AUTO);
		assertTrue(groupRows("gB").isEmpty());
	}

	@Test
	void topsRetryListsDueMessages() {
		// The cutoff is a formatted string five minutes ahead, so u1, which is due now, falls
		// inside it.
		String soon = LocalDateTime.now().plusMinutes(5).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		List<RetryMessage> due = events.topsRetry(10, soon);
		assertEquals(1, due.size());
		assertEquals("u1", due.get(0).getUuid());
		assertEquals("t", due.get(0).getTopic());
		assertEquals(MESSAGE, due.get(0).getMessage());
		assertEquals("g0", due.get(0).getConsumerGroup());
		store.sendState("t", "u1", KafkaMessageState.SUCCESS);
		// Once u1 is sent successfully, it is no longer listed even though it is still inside the
		// cutoff.
		assertTrue(events.topsRetry(10, soon).isEmpty());
	}

	@Test
	void staleCopyUpdatesNothing() {
		// Both reads carry the same version. The first update raises the row's version through the
		// optimistic-lock interceptor, so the second update, still carrying the old version,
		// matches no row and returns 0.
		MessageEventEntery fresh = original();
		MessageEventEntery stale = original();
		assertEquals(1, events.updateById(fresh));
		assertEquals(0, events.updateById(stale));
	}
}
