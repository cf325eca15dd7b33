/*
 * Sends queued command packets over a ConnectionState and matches received frames against them. A
 * tick loop started by startCheck sends the head of pending, resends it on timeout and drops it
 * after maxRetries. appendBytes fills buffer, and parseFrames cuts out one frame, hands it to the
 * link and removes the head when the returned id matches. startLive adds a poll loop that re-adds
 * pendingId while locked and the queue is empty. Events go through internalHandler to the log and
 * to the client Handler.
 */
package app.ble;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import connection.ConnectionState;
import logging.Logger;
import app.util.ValueFormat;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class BleSender {

	public ConnectionState transport = null; 
	public Handler clientHandler = null; 
	public Logger logger = null;
	/**
	 * FIFO queue; only index 0 is sent, timed and retried, and later packets wait their turn.
	 */
	public ArrayList<Packet> pending = null;
	public PacketSource packetSource = null;
	public BleLink link = null;
	/**
	 * Tick period in ms, also added to the head packet's waitTime on each tick.
	 */
	public int step = 10;
	public int pollInterval = 1000; 
	/**
	 * Retries after the first send; with the default 2, a packet is sent four times before it is
	 * dropped.
	 */
	public int maxRetries = 2; 
	public int timeout = 1000; 
	public boolean running = false;
	public boolean locked = false;
	public boolean needsSync = false;
	public byte[] lastFrame = null;
	/**
	 * 256-byte receive buffer; bufferLength counts the valid bytes from index 0.
	 */
	public byte[] buffer = null;
	public int bufferLength = 0;
	public int pendingId = 0;
	
	// message codes: 25856 = sender event, 25872 = tick, 25888 = poll
	Handler internalHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what) {
				case 25872:
					onTick();
					break;
				case 25888:
					onPoll();
					break;
			}
			
			if(msg.what == 25856) {
				switch(msg.arg1) {
					// tick
					case 16:
						logger.log("MsgEvent MsgEventCheckStart", 6);
						break;
					case 17:
						logger.log("MsgEvent MsgEventCheckEnd", 6);
						break;
					case 18:
						logger.log("MsgEvent MsgEventCheckLock", 6);
						break;
					case 19:
						logger.log("MsgEvent MsgEventCheckUnlock", 6);
						break;
					// poll
					case 32:
						logger.log("MsgEvent MsgEventLiveStart", 6);
						break;
					case 33:
						logger.log("MsgEvent MsgEventLiveEnd", 6);
						break;
					case 34:
						logger.log("MsgEvent MsgEventLiveLock", 6);
						break;					
					case 35:
						logger.log("MsgEvent MsgEventLiveUnlock", 6);
						break;		
					case 36:
						logger.log("MsgEvent MsgEventLiveSend", 6);
						break;	
					// queue
					case 1:
						logger.log("MsgEvent MsgEventListClear", 6);
						break;
					case 48:
						logger.log(String.format("%s = [%d]", "MsgEvent MsgEventMsgAdd", msg.arg2), 6);
						Packet p = (Packet)msg.obj;
						logger.log(ValueFormat.formatBytes(p.data, 0, p.data.length), 9);
						break;
					case 49:
						logger.log(String.format("%s = [%d]", "MsgEvent MsgEventMsgRemove", msg.arg2), 6);
						break;
					// send
					case 80:
						logger.log(String.format("%s = [%d]", "MsgEvent MsgEventSend", msg.arg2), 6);
						break;
					case 81:
						logger.log(String.format("%s = [%d]", "MsgEvent MsgEventSendTimeOut", msg.arg2), 6);
						break;
					case 82:
						logger.log(String.format("%s = [%d]", "MsgEvent MsgEventSendTimeOutRemove", msg.arg2), 6);
						break;
					// post recv
					case 96:
						logger.log("MsgEvent MsgEventReceive", 6);
						break;
					case 97:
						logger.log(String.format("%s = [%d]", "MsgEvent MsgEventProcess", msg.arg2), 6);
						break;
				}
			}
			
			// Every handled message is re-posted to the client Handler as what 25856, with the
			// same arg1, arg2 and obj.
			notifyClient(msg.arg1, msg.arg2, msg.obj);
			
			super.handleMessage(msg);
		}		
	};
	
	public BleSender(Handler clientHandler, ConnectionState transport, PacketSource packetSource, BleLink link) {
		super();			
		this.transport = transport;		
		this.clientHandler = clientHandler; 
		logger = new Logger("SPTBTBLE");
		logger.level = 0;
		pending = new ArrayList<Packet>();
		this.packetSource = packetSource;
		this.link = link;		
		// The client Handler is also given to the link, so link must not be null.
		this.link.clientHandler = clientHandler;
		buffer = new byte[256];
	}

	/**
	 * A null packet from the source is skipped; the same id may be queued more than once.
	 */
	public void addPacket(int id) {
		
		Packet p = packetSource.getPacket(id);
		if(p != null) {
			pending.add(p);
			sendInternal(48, p.getId(), p);
		}
	}
	
	public void appendBytes(byte[] bytes) {
		
		int offset = 0;
		int count = bytes.length;
		if(count > buffer.length) {
			// keep only the most recent bytes that fit into the buffer
			offset = count - buffer.length;
			count = buffer.length;
		}
		// Rather than overflow, existing content is discarded: with 200 bytes held and 60
		// arriving, 260 > 250, so the new bytes start at index 0.
		if(bufferLength + count > 250) {
			bufferLength = 0;
		}
		System.arraycopy(bytes, offset, buffer, bufferLength, count);
		bufferLength += count;
		
		parseFrames();
	}
	
	void onTick() {
		
		if(pending.size() > 0) {
			
			Packet p = pending.get(0);			
			if(p.waitTime == 0) {
				sendPacket(p);
				p.waitTime += step;
			}
			else
			{
				// With step 10 and timeout 1000, waitTime first exceeds 1000 at 1010, about 101
				// ticks after the send.
				if(p.waitTime > timeout) {
					if(p.retryCount > maxRetries) {
						sendInternal(82, p.getId(), null);
						pending.remove(0);
					}
					else {
						transport.reset();
						transport.reset();
						p.waitTime = 0;
						p.retryCount++;
						sendInternal(81, p.getId(), p);
					}
				}
				else
				{
					p.waitTime += step;
				}
			}
		}
		
		// Reschedules itself; stopCheck removes the queued tick to end the loop.
		internalHandler.sendEmptyMessageDelayed(25872, step);
	}
	
	void parseFrames() {
		
		// A frame is 0x55, length L, cmd, ..., with cmd again at offset L, so it spans L+1 bytes,
		// like Packet.data.
		int s = 5;
		int maxPos = bufferLength - s;
		
		if(bufferLength > s) {
			
			for(int i = 0; i < maxPos; i++)  {
				
				if(buffer[i] == 0x55) {
	
					int dataLength = buffer[i + 1] & 0xff;
					
					int endPos = i+dataLength;
					if(endPos >= bufferLength) {
						// not enough data yet, look for a later header
						continue;
					}
					if(buffer[i + 2] != buffer[endPos]) {
						// trailing cmd byte does not match, look for a later header
						continue;
					}
					
					lastFrame = new byte[dataLength+1];
					System.arraycopy(buffer, i, lastFrame, 0, dataLength + 1);
					
					// Bytes before the header are discarded along with the frame: a header at 2
					// with L 6 ends at 8, so 9 bytes go and the rest moves to index 0.
					bufferLength -= (endPos + 1);
					System.arraycopy(buffer, endPos + 1, buffer, 0, bufferLength);
					
					int id = link.writeFrame(lastFrame);
					sendInternal(97, id, lastFrame);
					
					// a reply to the first pending packet removes it from the queue
					if(pending.size() > 0) {
						if(id == pending.get(0).getId()) {

							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}							
							
							pending.remove(0);
							sendInternal(49, id, null);
						}
					}
					
					// Only one frame is taken per call; any further frame stays buffered until the
					// next appendBytes.
					break;
				}
			}
		}
	}

	//
	// Actions
	//

	public void clearQueue() {	
		pending.clear();	
		sendInternal(1, 0, null);
	}
	
	public void unlock() {
		locked = false;
		sendInternal(35, 0, null);
	}
	
	public void lock() {
		locked = true;
		sendInternal(34, 0, null);
	}

	void sendInternal(int msgId, int arg, Object obj) {		
		internalHandler.obtainMessage(25856, msgId, arg, obj).sendToTarget();
	}
	
	void notifyClient(int msgId, int arg, Object obj) {
		if(clientHandler != null) {
			clientHandler.obtainMessage(25856, msgId, arg, obj).sendToTarget();
		}
	}
	
	public void onPoll() {
		
		if(pending.size() == 0 && locked) {
			if(pendingId > 0) {
				// re-request the stored id while the queue is empty
				addPacket(pendingId);
			}
		}
		internalHandler.sendEmptyMessageDelayed(25888, pollInterval);
	}
	
	void sendPacket(Packet p) {	
		sendInternal(80, p.getId(), p);
		transport.send(p.data);	
	}
	
	public void setTimeouts(int timeout, int maxRetries) {
		this.timeout = timeout > 0 ? timeout : 1000; 
		if(maxRetries > 0)
			this.maxRetries = maxRetries;
	}

	public void startCheck() {
		// Removing a queued tick first keeps a single tick loop; onTick then runs at once on the
		// caller's thread.
		internalHandler.removeMessages(25872);
		sendInternal(16, 0, null);
		onTick();
	}

	public void stopCheck() {
		internalHandler.removeMessages(25872);
		stopLive();
		sendInternal(17, 0, null);
	}

	public void startLive() {
		sendInternal(32, 0, null);
		lock();
		onPoll();
	}
	
	public void stopLive() {
		sendInternal(33, 0, null);
		unlock();
		internalHandler.removeMessages(25888);
	}
	
}
