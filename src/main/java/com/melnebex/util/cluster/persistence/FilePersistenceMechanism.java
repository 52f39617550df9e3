package com.melnebex.util.cluster.persistence;

import com.melnebex.util.cluster.ClusterHandle;
import com.melnebex.util.cluster.IClusterServer;
import com.melnebex.util.logger.ILogger;
import com.melnebex.util.logger.LoggerManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

	/**
	 * A file persistence mechanism to store transactions
	 */
	public class FilePersistenceMechanism implements IPersistenceMechanism {
		private OutputStream outputStream_;
		protected File outputFile_;  
		protected static ObjectRegistry registry_=ObjectRegistry.getInstance();
		
		protected ILogger logger_=LoggerManager.getLogger(FilePersistenceMechanism.class);
		private IPersistedObject registeredObject_;
		private IClusterServer server_;
		
		/**
		 * The no-argument form is blocked; every instance must be built around a registered
		 * object.
		 */
		private FilePersistenceMechanism(){
			throw new UnsupportedOperationException("FilePersistenceMechanism rquires a IPersistedObject");//$NON-NLS-1$
		}
		/**
		 * Handle persistence to a  file system
		 */
		protected FilePersistenceMechanism(IPersistedObject regObj) {
			logger_=LoggerManager.getLogger(FilePersistenceMechanism.class.getName()+"_"+regObj.getName()); //$NON-NLS-1$
			logger_.debug("FilePersistenceMechanism("+regObj+")");
			registeredObject_=regObj;
			server_=ClusterHandle.getInstance();
			// A name of "orders" on a server whose getFilePath() is "/data/" gives
			// "/data/orders.trans"; the two are joined with no separator added.
			String filePath=regObj.getName()+".trans";
			if(server_!=null){
				filePath=server_.getFilePath()+filePath;
			}
			//just write to a log file, this could be anything (compressed etc) and point to remote server etc here
			outputFile_= new File(filePath);
		}
		public void destroy() {
			server_=null;
			registeredObject_=null;	
			// The stream is closed before the delete, because the file is still open for appending
			// until then.
			cleanup();//just clearn up, 
			try{
				if(outputFile_.exists()){
					if(!outputFile_.delete()){					
						throw new IOException("Can't delete:"+outputFile_);
					}
				}
			}catch(IOException e){			
				logger_.warn("Failed to delete file:"+outputFile_,e);
			}
		}									
		public void unload(){
			server_=null;
			registeredObject_=null;	
			// Only the stream is closed; the log file stays on disk.
			cleanup();//just cleanup, object is responsible for destroying file system	
		}
	
		
		/**
		 * Add the transaction to the registered object, blocks until written to file
		 * @param trans
		 */
		public void persist(DistributedTransaction trans){
			if(logger_.isDebugEnabled()){
				logger_.debug("persist("+trans+")");
			}
			DistributedTransaction[] waitList=null;//perform waits/syncs etc at a higher level
			if(server_!=null&&server_.isPrimary()){//only create the message once
				waitList=server_.distribute(trans);
			}
			RuntimeException failure=null;
			try {				
				// The transaction is logged to the file before it is applied in memory, so a
				// replay sees it even if processing throws.
				trans.data_.writeObject(outputStream_);
				registeredObject_.process(trans.data_);
			}catch(Exception e){
				logger_.error("Exception:",e);
				failure=new RuntimeException("Transaction not persisted: "+trans,e);
			}	
			// The counter advances even when writing or processing failed.
			transactionCounter_++;
			// The count must exceed 100, so a snapshot runs on every 101st call, and the counter
			// then restarts at 0.
			if(transactionCounter_>100){//rewrite file every hundred twransactions, this just works, we need a better way to write memory to file
				streamObjectToDisk();
				transactionCounter_=0;
			}
			if(waitList!=null) {
				//wait for someone to complete
				server_.waitForNodes(waitList);
			}			
			// A failed write or process reaches the caller once the other nodes are waited for.
			if(failure!=null){
				throw failure;
			}
		}
		public void processssLocally(DistributedTransaction trans){
			//perform waits/syncs etc at a higher level
			DistributedTransaction[] waitList=null;
			try{
				// Applied in memory only; nothing is appended to the log file.
				registeredObject_.process(trans.data_);			
			}catch(Exception e){
				logger_.error("Exception:",e);
			}
		}
		
		
		protected int transactionCounter_=0; 
		
		protected void cleanup(){
			logger_.debug("cleanup()");
			try{
			if(outputStream_!=null){
				// Flushing first pushes out the last buffered transactions before the file closes.
				outputStream_.flush();
				outputStream_.close();
			}
			}catch(Exception e){
				logger_.warn("Exception:",e);
			}
			// The stream is set to null even when close fails, so later writes go to the next
			// stream streamObjectToDisk opens.
			outputStream_=null;
		}
		
		/**
		 *  Stream object to disk synchronously, to basically rewrite the database log file
		 */
		public void streamObjectToDisk() {	
			logger_.debug("streamObjectToDisk()");
			try{
				// The log must be closed before the original file can be deleted and replaced.
				cleanup();
				//TODO: temp filename debug and complete this!!!
				File tempFileName=new File(outputFile_.getAbsolutePath()+".temp");			
				//just write to a temporary log file
				OutputStream tempOutputStream=new BufferedOutputStream(new FileOutputStream(tempFileName));
				Transaction tempTrans=new Transaction();
				// The whole object is written as one Transaction; loadInstance reads this first
				// record as the object itself.
				tempTrans.data_=registeredObject_;
				//may want to encrypt here someday
				tempTrans.writeObject(tempOutputStream);
				tempOutputStream.flush();
				tempOutputStream.close();
				//now delete the original, and rename the temp
				if(outputFile_.exists()){
					if(!outputFile_.delete()){					
						throw new IOException("Can't delete:"+outputFile_);
					}
				}
				if(!tempFileName.renameTo(outputFile_)){					
					throw new IOException("Can't rename "+tempFileName+" to "+outputFile_);
				}
				//reset the output file
				outputStream_=new BufferedOutputStream(new FileOutputStream(outputFile_.getAbsolutePath(),true),10*1024); //always append to file stream ,10k buffer
			}catch(Exception e){
				// After any failure the stream stays null until a later call succeeds.
				logger_.warn("Exception",e);
				//huh, try next time
			}
		}
		/**
		 * Load and replay an object to an ITransactionObject including loading 
		 * it into the register.  Shortcut the method by looking for an 
		 * object already in memory
		 */
		protected static ITransactionObject loadInstance(String name) {
			/**
			 * This is one of those evil places where at the time we interrogate the 
			 * ObjectsRegistry, it can be concurrently modified from another thread
			 * because we don't block the registry while we are loading.  This
			 * could end up with two objects being put in the register.  The nature
			 * of thread execution threatens the delicate crystaline nature of our
			 * cluster
			 */
			LoggerManager.getLogger(FilePersistenceMechanism.class).debug("loadInstance()");
			// An instance already in the registry is returned without touching the file.
			ITransactionObject obj=(ITransactionObject)registry_.get(name);//if we can shortcut and save quite a bit of time
			if(obj!=null){//already loaded
				return obj;
			}
			String filePath=name+".trans"; //$NON-NLS-1$
			IClusterServer server=ClusterHandle.getInstance();
			if(server!=null){
				filePath=server.getFilePath()+filePath;
			}
			File objectFile=new File(filePath);
			ITransactionObject persistedObject=null;
			// A missing or empty file gives null rather than a new object.
			if(objectFile.isFile() && objectFile.length()>0){
				FileInputStream fis=null;
				try{
					fis= new FileInputStream(objectFile);
					BufferedInputStream is = new BufferedInputStream(fis);
					Transaction tempTrans;
					//we need to verify that the method is validated
					//if it is a correct method, persist and call
					//read the first object off the file, this is the ITransactionObject
					tempTrans=Transaction.readObject(is);
					persistedObject=(ITransactionObject) tempTrans.data_;
					//TODO: We need a quick way to finish reading the file and rewrite if we have errors
					//replay any transactions found into the object
					Transaction trans=null;
					// Records after the snapshot are replayed in file order until readObject
					// returns null.
					while((trans=Transaction.readObject(is))!=null){
						persistedObject.process(trans);//calls the transactional procol, TODO: catch error, rewrite log
					}		
					//we have not left the file open
					
					fis.close();
					/**
					 * Loaded, now rewrite to disk and make a clean file
					 * TODO: This needs testing, if we do this, we will probably need some pretty hard locking and testing
					 * It might be better to test load the quick file state inot IClusterEntry else where, 
					 */
					persistedObject.streamToDisk();
					// The object is registered only after the full replay and rewrite succeed.
					registry_.put(persistedObject);
					
				}catch(Exception e){
					// The corrupt-file error is logged only when the file was actually opened.
					if(fis!=null){
						LoggerManager.getLogger(FilePersistenceMechanism.class).error("Persisted file:"+objectFile.getAbsolutePath()+" is corrupt.  Delete it and restart the server:" +e,e);
						try{
							fis.close();
						}catch(IOException ioe){
							LoggerManager.getLogger(FilePersistenceMechanism.class).warn("Closing file exception:"+e,e);
						}
					}
					// Any failure returns null, and nothing is registered.
					return null;
				}
				//object loaded sucessfully
			}
			return persistedObject;
		}
	}
