package com.melnebex.util.misc;

import java.io.Serializable;

/**
 * <P>Description: class used to keep track of a piece of data and its
 * relative position withing the data source.<BR></P>
 *
 */
public class IndexData
    implements Serializable
{

    /**
     * Pairs a piece of data with its position in its source. Both fields are public and can be
     * changed after construction.
     */
    public int index_;
    public Object data_;

    public IndexData(int index, Object data) {
        index_ = index;
        data_ = data;
    }

}
