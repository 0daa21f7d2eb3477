package unnamed;

import android.media.MediaPlayer;

/**
 * Pooling holder for a MediaPlayer to facilitate reuse.
 */
public final class PooledMediaPlayer extends MediaPlayer {
	// Pool of idle players, holding at most five
	private static int poolSize = 0;
	private static final Object poolLock = new Object();
	private static PooledMediaPlayer pool;

	// Next player in the pool's linked list
	private PooledMediaPlayer nextInPool;

	// A player in state 3 is never returned to the pool
	public int state = 0;

	public int tag = 0;

	public static PooledMediaPlayer obtain() {
		// Use an existing MediaPlayer in the pool, if present.
		// Otherwise create a new one.
		final PooledMediaPlayer playerFromPool;
		synchronized (poolLock) {
			if (null != pool) {
				playerFromPool = pool;
				// Unlink the head before handing it out so the caller never reaches the rest of
				// the pool through it.
				pool = playerFromPool.nextInPool;
				playerFromPool.nextInPool = null;
				poolSize--;
				return playerFromPool;
			}
		}
		// Creating a player happens outside the lock, so a busy pool never blocks on construction.
		return new PooledMediaPlayer();
	}

	public final void recycle() {
		// Players in state 3 are not returned to the pool
		if (3 != state) {
			synchronized (poolLock) {
				// Limit the pool size
				if (poolSize < 5) {
					nextInPool = pool;
					pool = this;
					poolSize++;
				}
			}
		}
	}
}
