/*
 * A named, persisted array whose storage is a CachedObject and whose changes go through a
 * DistributedPersistenceMechanism; instances are shared by name through ObjectRegistry. process
 * applies one Transaction to the cache by its type code, notifies listeners after changes and
 * stores any result on the carried Event. sync pulls index and version pairs from a stub in blocks
 * of MAX_SYNC_ELEMENTS and copies only the items that are missing or newer locally. Each write
 * decides through wantSyncAfterWrite whether it is flushed to disk.
 */
package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.ClusterHandle;
import com.melnebex.util.cluster.IClusterServer;
import com.melnebex.util.cluster.node.INode;
import com.melnebex.util.logger.Level;
import com.melnebex.util.logger.LoggerManager;
import com.melnebex.util.misc.Event;
import com.melnebex.util.misc.IndexData;
import com.melnebex.util.misc.PerformanceMeter;
import com.melnebex.util.notification.DefaultNotifySupport;
import com.melnebex.util.notification.INotifySupport;
import com.melnebex.util.text.table.TableSet;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

/**
 * An array which can be persisted and synced across a
 * cluster
 */
public class CachedArray extends CachedArrayStub implements IPersistedObject
{
    private transient CachedObject cache_;
    private boolean         synchAfterWrite_;
    private boolean         haSmartSynchAfterWrite_;
    private INotifySupport  notifySupport;

    protected static final int MAX_SYNC_ELEMENTS = 1000;
    
    /**
     * Builds the cache and persistence mechanism, then registers the array under its name so later
     * getInstance calls return this same instance.
     */
    protected CachedArray(String name, boolean synchAfterWrite, boolean  haSmartSynchAfterWrite)
    {
        super(name);
        synchAfterWrite_ = synchAfterWrite;
        haSmartSynchAfterWrite_ = haSmartSynchAfterWrite;
        // The logger is named per array, e.g. "array1" logs under CachedArray's class name plus
        // ".array1".
        logger_ = LoggerManager.getLogger(CachedArray.class.getName() + "." + name);
        logger_.debug("CachedArray (" + name + ")");
        cache_ = new CachedObject(name);
        persistenceMechanism_ = new DistributedPersistenceMechanism(this);
        ObjectRegistry.getInstance().put(this);
        notifySupport = new DefaultNotifySupport();
    }

    protected CachedArray(String name)
    {
        this(name, false, false);
    }
    
    /**
     * Returns a CachedArray, either from the registry or new
     * @param name  - Name of the object
     * @param synchAfterWrite - if true, then write to disk before returning                     
     * @param haSmartSynchAfterWrite - same as synchAfterWrite if not an HA pair (cluster). If an HA pair
     * and this is the master, we will only fsync while no connected slave is synced.
     * 
     * @return the registered or newly created array
     */
    public static CachedArray getInstance(String name, boolean synchAfterWrite, boolean haSmartSynchAfterWrite)
    {
        // An already registered object is returned as is, so the two flags only take effect when
        // the array is first created; the cast fails if the name is registered to some other type.
        CachedArray rval = (CachedArray)ObjectRegistry.getInstance().get(name);
        if (rval == null)
            rval = new CachedArray(name, synchAfterWrite, haSmartSynchAfterWrite);
        return rval;
    }

    /**
     * Returns a CachedArray, either from the registry or new
     * @param name  - Name of the object
     * @return the registered or newly created array
     */
    public static CachedArray getInstance(String name)
    {
        CachedArray rval = getInstance(name, false, false);
        LoggerManager.getLogger(CachedArray.class).debug("getInstance(" + name + ")");
        return rval;
    }                                                                           
    
    public void addListener(EventListener listener)
    {
        notifySupport.addListener(listener);
    }

    public void addListener(EventListener listener, boolean removeOnException)
    {
        notifySupport.addListener(listener, removeOnException);
    }

    public boolean removeListener(EventListener listener)
    {
        return notifySupport.removeListener(listener);
    }

    public Vector fireNotify(EventObject event, int minListeners)
    {
        return notifySupport.fireNotify(event, minListeners);
    }

    public Vector fireNotify(EventObject event)
    {
        return notifySupport.fireNotify(event);
    }
    

    /**
     * The Event in trans.data_ carries the arguments in its data_ and receives the outcome through
     * setResult, so the caller reads the result from the same Event it sent.
     */
    public void process(Transaction trans) throws Exception
    {
        Event event = (Event)trans.data_;
        Object result = null;
        IndexData iData;
        switch(trans.type_)
        {
            case 44545: // put object
                iData = (IndexData)event.data_;
                // The flush decision is made anew on every write, so it follows changes in cluster
                // role and replica state.
                cache_.put(iData.index_, iData.data_, wantSyncAfterWrite());
                // Listeners are told only after the cache has changed, and they get the original
                // event.
                fireNotify(new PersistentObjectChangedEvent(this, 0, event));
                break;
                
            case 44546: // put string
                iData = (IndexData)event.data_;
                cache_.put(iData.index_, (String)iData.data_, wantSyncAfterWrite());
                fireNotify(new PersistentObjectChangedEvent(this, 0, event));
                break;
                
            case 44547: // remove
                iData = (IndexData)event.data_;
                // The removed value becomes the Event's result.
                result = cache_.remove(iData.index_);
                fireNotify(new PersistentObjectChangedEvent(this, 0, event));
                break;
                
            case 44548: // clear
                cache_.clear();
                fireNotify(new PersistentObjectChangedEvent(this, 0, event));
                break;
                
            case 44549: // get index entries
                // A two-element {start, end} range, as built by getLocalIndexEntries.
                int[] entries = (int[])event.data_;
                result = cache_.getIndexEntries(entries[0], entries[1]);
                break;
                
            case 44550: // load items
                event = (Event)trans.data_;
                entries = (int[])event.data_;
                result = cache_.loadItems(entries);
                break;
    
            case 44551: // size
                event = (Event)trans.data_;
                result = new Integer(cache_.size());
                break;
            // Read-only queries (index entries, load, size, version) fire no change notification.
            case 44552: // version
                result = new Integer(cache_.version_);
                break;
                
            case 44560: // compact
                event = (Event)trans.data_;
                // With no Event or no data in it, compact receives a null selector.
                ISerializableSelector selector = (event == null)?null:(ISerializableSelector)event.data_;
                cache_.compact(selector);
                fireNotify(new PersistentObjectChangedEvent(this, 0, event));
                break;
            
            default:
                // An unknown type throws before anything in the cache is touched.
                throw new Exception("Unknown Transaction type " + trans.type_);
        }
        // A transaction sent without an Event gets no result stored anywhere.
        if (event != null)
            event.setResult(result);
        
    }

    /**
     * Empties the contents before unload detaches persistence and drops the registry entry.
     */
    public void destroy()
    {
        clear();
        unload();
    }
    
    public void unload()
    {
        persistenceMechanism_.destroy();
        ObjectRegistry.getInstance().remove(name_);
    }
    
    public void close()
    {
        // After close, cache_ is null, so get, size, sync, dump and hashCode throw
        // NullPointerException.
        cache_.close();
        cache_ = null;
    }

    
    
    public Object get(int index)
    {
        // Returns null when the cache has no item at this index.
        CachedItem item = cache_.get(index);
        if (item == null)
            return null;
        return item.get();
    }
    
    public int size()
    {
        return cache_.size();
    }
    
    /**
     * Pulls from the remote node's array of the same name into this local one.
     */
    public void syncNode(INode node)
    {
        logger_.debug("syncNode(" + node.name() + ")");
        sync(new CachedArrayStub(node, name_));
    }

    /**
     * Each returned row is an {index, version} pair; the query runs as a local transaction through
     * the persistence mechanism, and the rows are read from the Event where process stores them.
     */
    protected int[][] getLocalIndexEntries(int start, int end)
    {
        int[] range = new int[2];
        range[0] = start;
        range[1] = end;
        Event event = new Event(44549, range);
        DistributedTransaction trans = new DistributedTransaction(name_, 3001, new Transaction(44549, event));
        persistenceMechanism_.processssLocally(trans);
        return (int[][])event.getResult();
    }
    
    public void sync(CachedArrayStub stubArray)
    {
        PerformanceMeter meter  = new PerformanceMeter();
        PerformanceMeter meter2 = new PerformanceMeter();
        
        // The +1 and the <= test below make sure at least one block is read. Example: remote size
        // 2500 gives 2501, so blocks start at 0, 1000 and 2000; for size 0, only the block at 0 is
        // read.
        int numberOfRemoteEntries = stubArray.size() + 1;
        logger_.debug("numberOfRemoteEntries=" + numberOfRemoteEntries);

        int totalMissing    = 0;
        int stubVersion     = stubArray.version();
        
        // A newer remote version discards all local items: version_ is set one below the remote
        // value just before clear().
        if (stubVersion > cache_.version_)
        {
            logger_.info("Version mismatch clearing object. local=" + cache_.version_ + " remote=" + stubVersion);
            cache_.version_ = stubVersion - 1;
            cache_.clear();
        }
        
        // An older remote version aborts the sync with no changes and no notification.
        if (stubVersion < cache_.version_)
        {
            logger_.info("Version mismatch - remote version " + stubVersion + " is older than local version " + cache_.version_);
            return;
        }
        
        for(int t = 0; t <= numberOfRemoteEntries; t += MAX_SYNC_ELEMENTS)
        {
            int end = t + MAX_SYNC_ELEMENTS;
            meter.resetTimer();
            int[][] remoteEntries = stubArray.getIndexEntries(t, end);
            logger_.debug("remoteEntries from " + t + " to " + end + " length=" + 
                    remoteEntries.length + " at " + 
                    meter.getTPS(remoteEntries.length) + " tps");
            int[][] localEntries = getLocalIndexEntries(t, end);
            logger_.debug("localEntries from " + t + " to " + end + " length=" + 
                    localEntries.length + " at " + 
                    meter.getTPS(localEntries.length) + " tps");
            // Sized for the worst case where every remote entry is requested; trimmed to the real
            // count before the request.
            int[] missingItems = new int[remoteEntries.length];
            int missingItemsCount = 0;
            // Entries are compared by position in the block, not by index lookup. Example: remote
            // {(1,2),(3,1)} against local {(1,2),(2,1)} requests index 3 because position 1 holds
            // 2 locally. Local entries absent remotely are never removed.
            for (int j=0; j < remoteEntries.length; j++)
            {
                if (j >= localEntries.length)
                {
                    missingItems[missingItemsCount++] = remoteEntries[j][0];
                }
                else if (remoteEntries[j][0] != localEntries[j][0]) 
                {
                    missingItems[missingItemsCount++] = remoteEntries[j][0];
                }
                else if (remoteEntries[j][1] > localEntries[j][1])
                {
                    missingItems[missingItemsCount++] = remoteEntries[j][0];
                }
            }
            if (missingItemsCount > 0)
            {
                int[] requestMissingItems = new int[missingItemsCount];
                System.arraycopy(missingItems, 0, requestMissingItems, 0, missingItemsCount);
                logger_.info("Missing entries from " + requestMissingItems[0] + " to " + requestMissingItems[requestMissingItems.length -1]);
                meter.resetTimer();
                // Only the requested items cross to the stub, one call per block.
                CachedItem[] items = stubArray.getItems(requestMissingItems);
                logger_.debug("getItems " + items.length + " at " + meter.getTPS(items.length) + " tps");
                meter.resetTimer();
                // The fetched items overwrite the local ones, with the same flush rule as single
                // writes.
                cache_.saveItems(items, wantSyncAfterWrite());
                logger_.debug("saveItems " + items.length + " at " + meter.getTPS(items.length) + " tps");
                totalMissing += missingItemsCount;
            }
            else
            {
                logger_.debug("No missing entries from " + t + " to " + end);
            }
        }
        // One change event is fired after all blocks, even when nothing was missing, so listeners
        // see a sync finish.
        Event event = new Event(44561);
        fireNotify(new PersistentObjectChangedEvent(this, 0, event));
        logger_.info("Synced " + totalMissing + " at " + meter2.getTPS(totalMissing) + " tps");
    }
    
    public String getName()
    {
        return name_;
    }
    
    public int hashCode() 
    {
        // Derived from the backing cache, not from the name.
        return cache_.hashCode();
    }
    
    public void dump(TableSet results)
    {
        results.add(name_, true);
        String[] header = new String[3];
        header[0] = "Index";
        header[1] = "Version";
        header[2] = "Data";
        results.header(header);
        // Walks the same blocks as sync; <= makes an empty array still query one block. Each row
        // holds the item's version and its object's text, or "null".
        for(int t = 0; t <= size(); t += MAX_SYNC_ELEMENTS)
        {
            int[][] entries = cache_.getIndexEntries(t, t + MAX_SYNC_ELEMENTS);
            for (int j=0; j<entries.length; j++)
            {
                CachedItem item = cache_.get(entries[j][0]);
                if (item != null)
                {
                    if (item.obj_ == null)
                    {
                        String[] data = new String[2];
                        data[0] = "" + item.version_;
                        data[1] = "null";
                        results.add("" + item.index_, true, data);
                    }
                    else
                    {
                        String[] data = new String[2];
                        data[0] = "" + item.version_;
                        data[1] = item.obj_.toString();
                        results.add("" + item.index_, true, data);
                    }
                }
            }
        }
    }
    
    /**
     * Demo run: two local arrays sync with each other, get written and read, and timed with
     * PerformanceMeter for bulk put, get and sync throughput.
     */
    public static void main(String[] args)
    {
        LoggerManager.setupBasicConfiguration();
        LoggerManager.setLevel(Level.DEBUG);

        CachedArray array = CachedArray.getInstance("array1");
        CachedArray array2 = CachedArray.getInstance("array2");
        array2.sync(array);
        array.sync(array2);
        for(int t = 0; t < 10; t++)
        {
            // j runs from t to 4, so array writes index t 5-t times: indexes 0 to 4 only. The loop
            // at 688 does the same for indexes 0 to 9 of array2.
            for(int j = t; j < 5; j++)
            {
                array.set(t, "ARRAY1 " + System.currentTimeMillis());
            }
        }
        for(int t = 0; t < 10; t++)
        {
            for(int j = t; j < 10; j++)
            {
                array2.set(t, "ARRAY2 " + System.currentTimeMillis());
            }
        }
        
        PerformanceMeter meter = new PerformanceMeter();
        array.sync(array2);
        System.out.println("Synced " + array.size() + " tps=" + meter.getTPS(array.size()));
        // Reads back the ten indexes that array2 wrote; a missing one would make toString throw.
        int[] range = {0,1, 2, 3, 4, 5, 6, 7, 8, 9};
        Object[] items = array2.getItems(range);
        for(int t = 0; t < items.length; t++)
            System.out.println(items[t].toString());
        array.set(1, "TEST " + System.currentTimeMillis());
        array.remove(0);
        System.out.println("Get 1 " + array.get(1));
        
        String data = "key []sjfalksdjf;lkasjdlfkjsadlk;jfas;ldkjfaskdljflksadjlf;sajdfl;kasjdf;lasdkjfla;ksdjfs;adlkjfsla;dkjfls;dakjfla;dskjf;asldkjf;alsdkjf;aldskjfdsa;lkj " + System.currentTimeMillis();
        meter.resetTimer();
        // Writes 100000 items with the same string to time put throughput.
        for(int t = 0; t < 100000; t++)
        {
            array.set(t, data);
            if ((t % 10000) == 0)
                System.out.println("t=" + t);
        }
        System.out.println("put: tps=" + meter.getTPS(100000L));
        meter.resetTimer();
        int index = 0;
        try
        {
            for(int t = 0; t < 100000; t++)
            {
                array.get(t);
            }
        }
        catch(Exception e)
        {
            System.out.println("index=" + index + " Exception:" + e);
            e.printStackTrace();
        }
        System.out.println("Server: tps=" + meter.getTPS(100000L));
        System.out.println("Hash size " + array.size());

        meter.resetTimer();
        array2.sync(array);
        System.out.println("Synced " + array.size() + " tps=" + meter.getTPS(array.size()));
        
    }
    
    /**
     * Exposes the backing cache's data and index files; the open RandomAccessFile handles stay
     * package-private.
     */
    public File getDataFileName()
    {
        return cache_.dataFileName_;
    }
    
    RandomAccessFile getDataFile()
    {
        return cache_.dataFile_;
    }
    
    public File getIndexFileName()
    {
        return cache_.indexFileName_;
    }
    
    RandomAccessFile getIndexFile()
    {
        return cache_.indexFile_;
    }
    
    /**
     * Flush rules: off when synchAfterWrite is off; on when there is no cluster or HA-smart is
     * off; off on a non-primary node; on a primary, off when any connected node reports SYNCED,
     * otherwise on. Example: a primary with one connected SYNCED peer does not flush.
     */
    private boolean wantSyncAfterWrite()
    {
        if (!synchAfterWrite_)
            return false;
        
        IClusterServer clusterServer = ClusterHandle.getInstance();
        if (clusterServer == null || !haSmartSynchAfterWrite_)
            return true;
        
        if (!clusterServer.isPrimary())
            return false;
        
        INode[] clusterNode = clusterServer.getAllNodes();
        
        for (int i = 0 ; i < clusterNode.length ; ++ i)
        {
            // One connected, synced replica is enough to skip the disk flush.
            if (clusterNode[i].isConnected() && clusterNode[i].getRemoteState() == INode.SYNCED)
                return false;
        }
        
        return true;
    }
        
}
