package oracle.dbtools.db;

import java.sql.Connection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serialises the use of a connection across threads. The lock is re-entrant: a thread may lock a connection it
 * already holds, and must unlock it as many times.
 */
public final class LockManager {

	private static final long WAIT_SECONDS = 30;
	/**
	 * Keyed by object identity. Keys are always shared connections, so a wrapper and the
	 * connection behind it use one lock.
	 */
	private static final Map<Connection, ReentrantLock> s_locks = new IdentityHashMap<Connection, ReentrantLock>();

	private LockManager() {
	}

	/**
	 * @return true if the lock was taken; false for a null connection, or if another thread kept it for too long
	 */
	public static boolean lock(Connection conn) {
		if (conn == null) {
			return false;
		}
		try {
			// Waits at most 30 seconds. On false the lock is not held, and unlock() is then
			// ignored for this thread.
			return getLock(conn).tryLock(WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Keeps the interrupt visible to the caller.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Same as lock(conn).
	 * @param quiet not used: there is no one to prompt
	 */
	public static boolean lock(Connection conn, boolean quiet) {
		return lock(conn);
	}

	/**
	 * Releases one hold of the current thread on the connection; anything else is ignored.
	 */
	public static void unlock(Connection conn) {
		if (conn == null) {
			return;
		}
		conn = ConnectionResolver.shared(conn);
		ReentrantLock lock;
		synchronized (s_locks) {
			lock = s_locks.get(conn);
		}
		// Unlocking a lock this thread does not hold would throw IllegalMonitorStateException; the
		// check turns that into a no-op.
		if (lock != null && lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	private static ReentrantLock getLock(Connection conn) {
		conn = ConnectionResolver.shared(conn);
		synchronized (s_locks) {
			ReentrantLock lock = s_locks.get(conn);
			if (lock == null) {
				lock = new ReentrantLock();
				s_locks.put(conn, lock);
			}
			return lock;
		}
	}
}
