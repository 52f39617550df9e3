/*
 * Holds one message taken out of normal processing, with the processor that took it, when, why,
 * and what a user later decided. The constructor captures the source's id attribute and its
 * session manager's connection point, so these survive serialization while the transient processor
 * reference does not. The disposition starts at none and can only be moved to one of the four user
 * outcomes. Policy properties form a lazily created map limited to serializable keys and values.
 */
package com.melnebex.fix.processor.breakout;

import com.melnebex.fix.IConnectionPoint;
import com.melnebex.fix.message.Message;
import com.melnebex.fix.processor.IFIXMessageProcessor;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BrokenOutMessageData implements Serializable
{
	public static final String						MARKET_MIRROR_NAME_KEY					= "marketMirrorName";
	public static final String						FIX_VERSION_KEY							= "fixVersion";
	/**
	 * Transient, so a deserialized copy returns null from getSource while sourceId still names the
	 * processor.
	 */
	private transient IFIXMessageProcessor	source;
	private String										sourceId;
	private int											id;
	/**
	 * Kept as millis; getDate builds a fresh Date on each call, so callers cannot change the
	 * stored time.
	 */
	private long										date;	// millis
	private Message									message;

	/**
	 * Indexed by the disposition value: 0 (none) reads as "Active" and 4 reads as "User
	 * Cancelled".
	 */
	private static final String[]					DISPOSITION_STRINGS						= { "Active", "User Accepted", "User Rejected", "User Retried", "User Cancelled" };
	private int											disposition								= DISPOSITION_NONE;
	private List										reasons;
	private IConnectionPoint						connectionPoint;

	/**
	 * Null whenever no property is stored; it is created on the first put and dropped again when
	 * the last one is removed.
	 */
	private HashMap									policyProperties						= null;

	public static final int							DISPOSITION_NONE						= 0;
	public static final int							DISPOSITION_USER_ACCEPT					= 1;
	public static final int							DISPOSITION_USER_REJECT					= 2;
	public static final int							DISPOSITION_USER_RETRY					= 3;
	public static final int							DISPOSITION_CANCELLED					= 4;

	public BrokenOutMessageData( IFIXMessageProcessor source, int id, Date date, Message message, List reasons )
	{
		this.source = source;
		// A processor without an id attribute is refused here, before any other field is set.
		this.sourceId = (String) source.getAttribute("id");
		if ( sourceId == null )
		{
			throw new IllegalArgumentException("ID attribute missing from source message processor: " + source);
		}

		this.id = id;
		this.date = date.getTime();
		this.message = message;
		this.connectionPoint = source.getSessionManager().getConnectionPoint();
		this.reasons = reasons;
	}

	public IFIXMessageProcessor getSource()
	{
		return source;
	}

	public String getSourceId()
	{
		return sourceId;
	}

	public int getId()
	{
		return id;
	}

	public Date getDate()
	{
		return new Date(date);
	}

	public IConnectionPoint getConnectionPoint()
	{
		return connectionPoint;
	}

	public Message getMessage()
	{
		return message;
	}

	public List getReasons()
	{
		return reasons;
	}

	public int getDisposition()
	{
		return disposition;
	}

	/**
	 * Misspelled alias of getDispositionAsString.
	 */
	public String getDispostionAsString()
	{
		return getDispositionAsString();
	}

	public String getDispositionAsString()
	{
		return DISPOSITION_STRINGS[getDisposition()];
	}

	public void setDisposition( int disposition ) throws IllegalArgumentException
	{
		// Accepts 1 to 4 only, so 0 (none) can never be set again; for example, setDisposition(0)
		// and setDisposition(5) both throw.
		if ( DISPOSITION_NONE < disposition && disposition <= DISPOSITION_CANCELLED )
		{
			this.disposition = disposition;
		}
		else
		{
			throw new IllegalArgumentException("dispostion out of: " + disposition);
		}
	}

	public boolean isDisposed()
	{
		return getDisposition() != DISPOSITION_NONE;
	}

	public Object getPolicyProperty( Object key )
	{
		if ( policyProperties == null )
		{
			return null;
		}

		return policyProperties.get(key);
	}

	public void putPolicyProperty( Object key, Object value )
	{
		// Null values are allowed, but keys must be non-null serializable objects, so the map can
		// be serialized with this object.
		if ( key == null || key instanceof Serializable == false )
		{
			throw new IllegalArgumentException("Property key is null or not Serializable: " + key);
		}
		if ( value != null && (value instanceof Serializable) == false )
		{
			throw new IllegalArgumentException("Property value for key \"" + key + "\" is not Serializable: " + value);
		}
		if ( policyProperties == null )
		{
			policyProperties = new HashMap();
		}

		policyProperties.put(key, value);
	}

	public void removePolicyProperty( Object key )
	{
		if ( policyProperties == null )
		{
			return;
		}

		policyProperties.remove(key);
		if ( policyProperties.isEmpty() )
		{
			policyProperties = null;
		}
	}

	public boolean containsPolicyProperty( Object key )
	{
		// Unlike getPolicyProperty, this tells a key stored with a null value apart from an absent
		// key.
		return policyProperties == null ? false : policyProperties.containsKey(key);
	}

	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		// Shows the number of reasons but the text of only the first one.
		buff.append("BrokenOutMessageData[message=").append(this.getMessage().toString(0));
		buff.append(", connectionPoint=").append(this.getConnectionPoint());
		buff.append(", reasons[").append(this.getReasons().size()).append("]");
		if ( this.getReasons().isEmpty() == false )
		{
			buff.append("='").append(this.getReasons().get(0)).append("'");
		}
		buff.append(", disposition=").append(this.getDispositionAsString());
		buff.append("]");
		return buff.toString();
	}

}
