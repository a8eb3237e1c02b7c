CREATE TABLE IF NOT EXISTS event_entry (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	version BIGINT NOT NULL DEFAULT 0,
	uuid_ VARCHAR(64),
	parent_id BIGINT NOT NULL DEFAULT 0,
	event_message TEXT,
	event_type INT NOT NULL,
	ack_type INT NOT NULL,
	topic VARCHAR(255),
	send_times INT NOT NULL DEFAULT 0,
	retries INT NOT NULL DEFAULT 0,
	state INT NOT NULL,
	consumer_group_ VARCHAR(255),
	next_send_time DATETIME
);

CREATE TABLE IF NOT EXISTS event_consumer_group (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	version BIGINT NOT NULL DEFAULT 0,
	uuid_ VARCHAR(64),
	state INT NOT NULL,
	off_set_ BIGINT NOT NULL DEFAULT 0,
	consumer_group_ VARCHAR(255),
	last_deal_time DATETIME,
	next_send_time DATETIME
);
