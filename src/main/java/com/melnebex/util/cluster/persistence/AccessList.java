package com.melnebex.util.cluster.persistence;

/**
 * Implements a LRU algorithm for determining when to uncache items
 *
 */
public class AccessList
{
    /**
     * start_ and end_ are sentinels that are never uncached. The most recently used item sits
     * right after start_, and the eviction candidate right before end_.
     */
    protected CachedItem   start_;
    protected CachedItem   end_;
    protected int          maxSize_;
    protected int          size_;

    protected CachedObject cache_;
    
    public AccessList(int maxSize, CachedObject cache)
    {
        maxSize_  = maxSize;
        size_     = 0;
        cache_    = cache;
        start_    = new CachedItem(this);
        end_      = new CachedItem(this);
        start_.next_ = end_;
        end_.prev_   = start_;
    }

    /**
     * Update the access chain used to determine when we 
     * need to uncache a loaded cached object
     * @param co
     */
    public synchronized void update(CachedItem co)
    {
        // A null prev_ means the item is not in the chain, either new or already uncached. It then
        // needs a slot: at capacity the least recently used item is evicted so size_ stays the
        // same, otherwise size_ grows.
        if (co.prev_ != null)
        {
            co.prev_.next_ = co.next_;     // remove
            co.next_.prev_ = co.prev_;
        }
        else
        {
            if (size_ >= maxSize_)
                unCache(end_.prev_);
            else
                size_++;
        }
        co.next_        = start_.next_;    // move to front
        co.prev_        = start_;
        start_.next_    = co;
        co.next_.prev_  = co;
    }

    /**
     * Uncache an object, removing it from the chain so we can no longer locate it,
     * and then call cache_.unCache(item). Caches call this so the cache can save a modified object
     * @param item
     */
    protected synchronized void unCache(CachedItem item)
    {
        item.next_.prev_ = item.prev_;
        item.prev_.next_ = item.next_;
        item.next_       = null;
        item.prev_       = null;
        cache_.unCache(item);   
    }
    
    public synchronized String toString()
    {
        String rval = "AccessList[next=";
        for(CachedItem item = start_.next_; item != end_; item = item.next_)
        {
            rval += item.index_ + ">";
        }
        rval += "   prev=";
        for(CachedItem item = end_.prev_; item != start_; item = item.prev_)
        {
            rval += item.index_ + "<";
        }
        rval += "]";
        return rval;
    }
}
