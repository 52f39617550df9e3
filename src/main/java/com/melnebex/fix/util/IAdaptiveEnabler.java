package com.melnebex.fix.util;

import com.melnebex.fix.message.Message;
import com.melnebex.util.component.IComponent;
import com.melnebex.util.notification.INotifySupport;

/**
 * Based on the incoming messages, we can enable/disable some other object (such as the send ability of a
 * message sender).
 */
public interface IAdaptiveEnabler extends INotifySupport, IComponent {

  public final static int DISABLE_EVENT = 0;
  public final static int ENABLE_EVENT = 1;

  /**
   * Pass in the event. We can then decide to generate an enable or disable notification.
   * @param e The Message so we can echo it to the listeners, and use it in some way for a determination
   *          of how to behave.
   */
  public void onEvent(Message e);

  /**
   *
   * @return Are we enabled?
   */
  public boolean isEnabled();

  public void setEnabledState(boolean enabled);

}
