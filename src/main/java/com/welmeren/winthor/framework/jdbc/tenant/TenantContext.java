/*
 * Keeps one tenant string per thread in a ThreadLocal: a thread that never set one reads null, and
 * nothing here clears it.
 */
package com.welmeren.winthor.framework.jdbc.tenant;

/**
 * Tenant of the running thread.
 */
public final class TenantContext {

	private static final ThreadLocal<String> CURRENT_TENANT = new ThreadLocal<>();

	private TenantContext() {
	}

	public static String getCurrentTenant() {
		return CURRENT_TENANT.get();
	}

	public static void setCurrentTenant(String tenant) {
		CURRENT_TENANT.set(tenant);
	}
}
