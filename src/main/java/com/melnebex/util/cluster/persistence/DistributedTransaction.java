package com.melnebex.util.cluster.persistence;

import com.melnebex.util.misc.Event;
import com.melnebex.util.misc.IOHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A transaction distributed over the cluster
 */
public class DistributedTransaction implements Serializable{
	/**
	 * Type codes sit in the 3000 range; typeToString must list every new code.
	 */
	public static final int ACK=3000;//an acknowlegement transaction
	public static final int EVENT_REQUIRING_RESULT=3001;//an event requiring a result
	public static final int EVENT_RESULT=3002;//returns the result and or error from the server
	public static final int TRANSACTION=3003;//a transaction
	public static final int IMMEDIATE_EVENT=3004;//a event not requiring a result
	public int type_; //is this an acknowledgement, or result for example
	public Transaction data_;
	/**
	 * clear() sets -1, which means no ack has been set.
	 */
	public int ack_; //is there an ack required at the nodes or the server?
	public byte forward_;
	public String objectName_;
	
	private DistributedTransaction ackTransaction_;//block on this transaction if a ack is present
	/**
	 * A null data_ is written as length 0, and readObject then leaves data_ null.
	 */
	private static final byte[] NULL_DATA=new byte[0];
		
	public DistributedTransaction(){
		clear();
	}

	/**
	 * Copy constructor
	 * @param dt
	 */
	public DistributedTransaction(DistributedTransaction dt){
		// ackTransaction_ is not copied, so the copy starts with no ack.
		type_=dt.type_;
		data_=dt.data_;
		ack_=dt.ack_;
		forward_=dt.forward_;
		objectName_=dt.objectName_;
	}
	
	/**
	 * @param objectName
	 * @param type
	 * @param data
	 */
	public DistributedTransaction(String objectName,int type,Transaction data) {
		clear();
		// A null name keeps the empty string set by clear().
		if(objectName!=null){
			objectName_=objectName;
		}
		type_=type;
		data_=data;
	}
	/**
	 * @param type
	 * @param data
	 */
	public DistributedTransaction(int type,Transaction data) {
		clear();
		type_=type;
		data_=data;
	}

	public final void clear(){
		type_=0;
		data_=null;
		ack_=-1;
		forward_=0;
		// objectName_ starts as an empty string, never null, so writeObject always has a name to
		// write.
		objectName_="";
		ackTransaction_=null;
	}
	public int writeObject(OutputStream outStream) throws IOException {
		DataOutputStream dataOutStream;
		// An existing DataOutputStream is reused rather than wrapped a second time.
		if(outStream instanceof DataOutputStream) {
			dataOutStream=(DataOutputStream)outStream;
		}
		else {
			dataOutStream=new DataOutputStream(outStream);
		}
		return writeObject(dataOutStream);
	}
	public int writeObject(DataOutputStream dataOutStream) throws IOException{
		byte[] data=NULL_DATA;
		if(data_!=null){
			data=data_.toBytes();
		}
		// Wire order is int type, byte forward, int ack, name, int length, data; readObject must
		// read the same order.
		dataOutStream.writeInt(type_);
		dataOutStream.write(forward_);
		dataOutStream.writeInt(ack_);
		IOHelper.writeString(objectName_,dataOutStream,false);
		dataOutStream.writeInt(data.length);
		dataOutStream.write(data);
		dataOutStream.flush();
		// Returns only the payload length, not the total bytes written; with no data it returns 0.
		return data.length;
	}	
	public static DistributedTransaction readObject(InputStream inStream) throws Exception {
		DataInputStream dataInStream;
		if(inStream instanceof DataInputStream) {
			dataInStream=(DataInputStream)inStream;
		}
		else {
			dataInStream=new DataInputStream(inStream);
		}
		return readObject(dataInStream);
	}
	
	public static DistributedTransaction readObject(DataInputStream dataInStream) throws Exception{
		DistributedTransaction trans=new DistributedTransaction();
		trans.type_=dataInStream.readInt();
		trans.forward_=dataInStream.readByte();
		trans.ack_=dataInStream.readInt();
		trans.objectName_=IOHelper.readString(dataInStream);
		int dataLength=dataInStream.readInt();
		// A zero or negative length leaves data_ null and reads no payload.
		if(dataLength>0){
			trans.data_=Transaction.fromBytes(readData(dataInStream,dataLength));
		}
		return trans;
	}

	/**
	 * Read the given number of bytes, growing the buffer only as data arrives
	 */
	private static byte[] readData(DataInputStream dataInStream,int length) throws IOException{
		// The buffer is capped at 8192 bytes, so a large length allocates only as bytes arrive;
		// 20000 is read as 8192, 8192 and 3616.
		byte[] buffer=new byte[Math.min(length,8192)];
		ByteArrayOutputStream out=new ByteArrayOutputStream(buffer.length);
		int remaining=length;
		while(remaining>0){
			int read=dataInStream.read(buffer,0,Math.min(remaining,buffer.length));
			if(read<0){
				throw new EOFException("Stream ended before "+length+" bytes were read");
			}
			out.write(buffer,0,read);
			remaining-=read;
		}
		return out.toByteArray();
	}
	/**
	 * Convert the message type to a string for debugging purposes
	 * @param type
	 * @return string representation of the type
	 */
	public static final String typeToString(int type) {
		switch(type){
			case ACK:
				return "ACK";
			case EVENT_REQUIRING_RESULT:
				return "EVENT_REQUIRING_RESULT";
			case EVENT_RESULT:
				return "EVENT_RESULT";
			case TRANSACTION:
				return "TRANSACTION";
			case IMMEDIATE_EVENT:
				return "IMMEDIATE_EVENT";
			default:
				return "Unknown type:"+type;
		}
	}
	public String toString(){
		return "DistributedTransaction[name="+objectName_+" type="+typeToString(type_)+" ack="+ack_+" data_="+data_+"]";
	}
	/**
	 * Set the ack message and notify the requesting thread
	 * @param trans
	 */
	public synchronized void setAck(DistributedTransaction trans){
		ackTransaction_=trans;		
		notifyAll();
	}	
	/**
	 * Get the ack message (block), 
	 * @param timeout will wait for an ACK until timeout expires, 0 waits forever
	 * @return the ack message, null if none arrived before the timeout
	 */
	public synchronized DistributedTransaction getAck(long timeout){
		// An ack set before this call is returned without waiting.
		if(ackTransaction_!=null){//if there is an object already, just return it  
			return ackTransaction_;
		}
		try{
			// A timeout of 0 waits until setAck; an interrupt falls through and returns whatever
			// is set, possibly null.
			do{
				wait(timeout); //this should happen quickly
			}while(timeout==0 && ackTransaction_==null);
		}catch(InterruptedException e){
			//oops
			Thread.currentThread().interrupt();
		}
		return ackTransaction_;
	}	
	/**
	 * Remove any references
	 */
	public void cleanup() {
		// The data must be a Transaction holding an Event for this cast to succeed.
		if(type_==EVENT_REQUIRING_RESULT){
			Transaction trans=data_;
			Event e=(Event)trans.data_;
			e.setResult(null);
		}
		// Waiters receive this transaction itself as the ack.
		setAck(this);//now that we have returned from the loop, anyone waiting can return
	}
}
