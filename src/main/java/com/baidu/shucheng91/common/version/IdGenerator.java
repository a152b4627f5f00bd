/*
 * Process-wide singleton, built lazily by the holder class, handing out two independent counters
 * from 1; reset returns both to 1 under the same lock.
 */
package com.baidu.shucheng91.common.version;

public class IdGenerator {
	private int id;
	private int seq;
	
	private static class InstanceHolder{
		private static final IdGenerator instance = new IdGenerator();
	}
	
	public static IdGenerator getInstance(){
		return InstanceHolder.instance;
	}
	
	private void init(){
		this.id = 1;
		this.seq = 1;
	}
	
	private IdGenerator(){
		init();
	}
	
	public synchronized void reset(){
		init();
	}
	
	public synchronized int nextId(){
		return id++;
	}
	
	public synchronized int nextSeq(){
		return seq++;
	}
}
