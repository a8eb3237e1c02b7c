package com.yqtsoft.framework.common.entity;

import com.baomidou.mybatisplus.annotation.Version;

/**
 * Stand-in for the company's common base entity: it holds the optimistic-lock column.
 */
public class AuditingEntity {
	@Version
	private long version;

	public long getVersion() {
		return version;
	}

	public void setVersion(final long version) {
		this.version = version;
	}
}
