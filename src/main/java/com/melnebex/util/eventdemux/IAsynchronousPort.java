/*
 * Demux port that also exposes a pending event through getEvent.
 */
package com.melnebex.util.eventdemux;

import com.melnebex.util.notification.CSEventObject;

public interface IAsynchronousPort extends IEventDemuxPort {
    CSEventObject getEvent();
}
