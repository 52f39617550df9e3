package com.melnebex.fix;

import com.melnebex.fix.event.SessionMonitorBase;
import com.melnebex.fix.message.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the text of every message seen in each direction; both lists grow until clear() is called.
 */
class MessageMonitor extends SessionMonitorBase {
  private List inMessages = new ArrayList();
  private List outMessages = new ArrayList();
public MessageMonitor() {
	super();
}
public synchronized void clear() {
	inMessages.clear();
	outMessages.clear();
}
/**
 * Copies up to max messages from the start of the given list.
 * @param list java.util.List
 * @param max int
 */
private synchronized String[] getMessages(List list, int max) {
	// Caps max at the list size, so a short list is returned whole. A negative max makes the array
	// allocation throw NegativeArraySizeException.
	max = Math.min(list.size(), max);
	String[] newList = new String[max];
	for (int i = 0; i < newList.length; ++i)
		newList[i] = (String)list.get(i);
	return newList;
}
public synchronized String[] getInMessages(int max) {
	return getMessages(inMessages, max);
}
public synchronized String[] getOutMessages(int max) {
	return getMessages(outMessages, max);
}
/**
 * Records a received message, showing the SOH separators as '|'.
 * @param source java.lang.Object
 * @param data java.lang.Object
 */
public synchronized void onInMessageReceived(Object source, Object data) {
	String message;
	// Byte payloads are decoded with the platform default charset. SOH (0x01) is the FIX field
	// separator.
	if (data instanceof byte[])
		message = (new String((byte[])data)).replace('\001', '|');
	else
		message = data.toString();
	inMessages.add(message);
}
/**
 * Records a message about to be sent, showing the SOH separators as '|'.
 * @param source java.lang.Object
 * @param message com.melnebex.fix.message.Message
 * @param data java.lang.Object
 */
public synchronized void onOutMessageAboutToSend(Object source, Message message, Object data) {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	// If write fails, the bytes written before the failure are still recorded.
	try {
		message.write(bytes);
	} catch (IOException ex) {
	}
	String sMsg = new String(bytes.toByteArray());
	outMessages.add(sMsg.replace('\001', '|'));
}
}
