/*
 * Saves and restores the remember-login choice and the username in the record store "LoginInfo":
 * record 1 holds a one-byte flag and record 2 the username bytes. Each access opens the store,
 * creating it when absent, reads or writes one fixed record id, and closes it again. A write tries
 * setRecord and falls back to addRecord, which takes the next free id. The ids therefore only line
 * up when record 1 is written before record 2.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class LoginStore
{
	public static void saveLogin(boolean remember, String username)
	{
		// This order makes a fresh store get the flag as record 1 and the name as record 2.
		writeRememberFlag(remember);
		writeUser(username);
	}
	
	public static boolean readRememberFlag()
	{
		boolean rem = false;
		
		RecordStore rec;
		
		if ((rec = openStore("LoginInfo"))!=null)
		{
			byte[] bytes = null;
			
			// Read record
			
			try
			{
				bytes = readRecord(rec, 1);
			}
			catch (InvalidRecordIDException e)
			{
				bytes = null;
			}
			
			if (bytes!=null) // Exists?
			{
				// Any non-zero byte counts as remember.
				if (bytes[0]==0) // Remember data is '0'?
				{
					rem = false;
				}
				else
				{
					rem = true;
				}
			}
		}
		
		closeStore(rec);
		
		return rem;
	}
	
	private static void writeRememberFlag(boolean remember)
	{
		RecordStore rec;
		
		if ((rec = openStore("LoginInfo"))!=null)
		{					
			// Build bytes
			byte[] bytes = new byte[1];
			
			bytes[0] = (byte) (remember==true ? 1 : 0);
			
			writeRecord(rec, bytes, 1);
		}
		
		closeStore(rec);
	}
	
	public static String readUser()
	{
		String username = null;
		
		RecordStore rec;
		
		if ((rec = openStore("LoginInfo"))!=null)
		{
			byte[] bytes = null;
			
			// Read record
			
			try
			{
				bytes = readRecord(rec, 2);
			}
			catch (InvalidRecordIDException e)
			{
				// Record does not exists
				try
				{
					bytes = readRecord(rec, 2);
				}
				catch (Exception f)
				{
					bytes = null;
				}
			}
			
			if (bytes!=null) // Exists?
			{
				// Just build username
				
				username = new String(bytes);
			}
		}
		
		closeStore(rec);
		
		return username;
	}
	
	private static void writeUser(String username)
	{
		RecordStore rec;
		
		if ((rec = openStore("LoginInfo"))!=null)
		{					
			// A null username leaves any stored record 2 untouched.
			if (username!=null)
			{
				byte[] bytes = username.getBytes();
			
				writeRecord(rec, bytes, 2);
			}
		}
		
		closeStore(rec);
	}
	
	// Store methods
	
	public static RecordStore openStore(String name)
	{
		RecordStore rs = null;
		
		try
		{
			// The store is opened without creation first, and only a not-found store is retried
			// with creation. Any other failure returns null, which callers skip and closeStore
			// tolerates.
			rs = RecordStore.openRecordStore(name, false);
		}
		catch (RecordStoreNotFoundException e)
		{
		// Create if it does not exists
		
		try
		{
				 rs = RecordStore.openRecordStore(name, true);
		}
		catch (Exception f)
		{
		}
		}
		catch (Exception e)
		{
		}
		
		return rs;
	}

	public static void closeStore(RecordStore rec)
	{
		try
		{
			if (rec!=null)
			{
				rec.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			// Discard
		}
	}
	
	public static byte[] readRecord(RecordStore rec, int record) throws InvalidRecordIDException
	{
		byte[] bytes = null;

		try
		{
			// Record-store errors give null. InvalidRecordIDException is a RecordStoreException,
			// so a missing id is caught here as well.
			bytes = rec.getRecord(record);
		}
		catch (RecordStoreNotOpenException f)
		{
		}
		catch (RecordStoreException f)
		{
		}

		return bytes;
	}
	
	public static boolean writeRecord(RecordStore rec, byte[] data, int record)
	{
		boolean status = false;
		
		try
		{
			rec.setRecord(record, data, 0, data.length);
			status = true;
		}
		catch (InvalidRecordIDException e)
		{
			try
			{
				// Try creation of the record
				
				rec.addRecord(data, 0, data.length);
				status = true;
			}
			catch (Exception f)
			{
				// Discard
			}
		}
		catch (Exception e)
		{
			// Discard
		}
		
		return status;
	}
}
