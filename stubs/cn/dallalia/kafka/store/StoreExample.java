package cn.dallalia.kafka.store;

import cn.dallalia.kafka.annotation.KafkaAckType;
import cn.dallalia.kafka.annotation.KafkaMessageState;
import cn.dallalia.kafka.annotation.KafkaMessageType;
import cn.dallalia.storage.StorageApplication;
import cn.dallalia.storage.mapper.IMessageEventEnteryMapper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Stand-in for the messaging framework's part: starts the program and does, for one sample
 * message, what the framework does with the store.
 */
public class StoreExample {
	public static void main(String[] args) {
		ConfigurableApplicationContext context = SpringApplication.run(StorageApplication.class, args);
		AbstractMessageStore store = context.getBean(AbstractMessageStore.class);
		String uuid = UUID.randomUUID().toString();
		store.store("orders", 3, KafkaMessageType.NORMAL, KafkaAckType.AUTO,
				"{\"uuid_\":\"" + uuid + "\",\"consumerGroup_\":\"billing\",\"order\":42}");
		store.sendState("orders", uuid, KafkaMessageState.SUCCESS);
		store.retryMessage(7, uuid, "orders", "billing", 3);
		store.ackDeal("orders", 7, uuid, "shipping", KafkaAckType.AUTO);
		String soon = LocalDateTime.now().plusMinutes(5).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		for (RetryMessage message : context.getBean(IMessageEventEnteryMapper.class).topsRetry(100, soon)) {
			System.out.println("due by " + soon + ": " + message.getTopic() + " " + message.getConsumerGroup() + " "
					+ message.getUuid() + " " + message.getMessage());
		}
		context.close();
	}
}
