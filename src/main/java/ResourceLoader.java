/*
 * Loads numbered game resources into a cache with one row per resource type, taking each entry
 * either from a loose resource file or from a slice of a numbered ".rpk" pack. What to do with
 * each entry is decided by a flat byte table of per-resource flags. initialize must run first,
 * because every other method indexes flags through baseIndex. Pack reads use the offset table from
 * readIndex, which loads on first use. While loading is true they share one open pack stream, so
 * later entries in the same pack are reached by skipping forward. loadAll and the batch loaders
 * honour the paused flag and report progress through GameMidlet.dispatchEvent.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class ResourceLoader
{
	/**
	 * Indexed by resource type; only used to build a loose-file path of the form
	 * "/<index><extension>".
	 */
	public static final String[] resourceExtensions = {
		null,".png",".mid",null,null,
		".dat",".plt",".gtf",".mmf",".mp3",".wav",".qcp",".ott"};
	/**
	 * cache[type][index] holds an Image (type 1 entries without bit 32) or a byte array, and null
	 * means not loaded; a row exists only for types whose count is above zero.
	 */
	private static Object[][] cache;
	private static int[] counts;
	/**
	 * One byte per resource at baseIndex[type]+index; bits as used here: 2 loose file, 4 load in
	 * loadAll, 8 loaded, 32 keep raw bytes, 64 pack entry.
	 */
	private static byte[] flags;
	/**
	 * Filled by readIndex with 1-based entries; loadFromPack also reads the slot after an entry to
	 * find where that entry ends.
	 */
	private static int[][] offsets = null;
	private static byte[][] packIds = null;
	/**
	 * Pack number of the open packStream; packPos counts the bytes already consumed from that
	 * stream.
	 */
	private static int currentPack = 2;
	private static InputStream packStream;
	private static DataInputStream packData;
	private static int packPos = 0;
	/**
	 * While true, loadFromPack leaves the pack stream open for the next read in the same batch.
	 */
	private static boolean loading = true;
	private static int[] baseIndex;
	private static int loadedCount = 0;
	private static Object lock = new Object();
	private static boolean paused = false;
	private static GameMidlet midlet;
	private static Class owner;
	
	/**
	 * Example: counts {0,3,2} gives baseIndex {5,0,3}, so type 2 index 1 uses flags[4]; the count
	 * for type 0 is ignored.
	 */
	public static final void initialize(GameMidlet gameMidlet)
	{
		midlet=gameMidlet;
		owner=gameMidlet.getClass();
		counts=ResourceTables.resourceCounts;
		flags=ResourceTables.resourceFlags;
		int typeCount=counts.length;
		int total=0;
		// Type 0 gets no cache row; baseIndex[type] is where that type starts in the flat flags
		// array, and baseIndex[0] ends up as the total count.
		cache=new Object[typeCount][];
		baseIndex=new int[typeCount];
		for(int type=1;type<typeCount;++type){
			int count;
			if((count=counts[type])>0) cache[type]=new Object[count];
			baseIndex[type]=total;
			total+=count;
		}
		baseIndex[0]=total;
	}
	
	/**
	 * base follows the same flat layout as baseIndex, because a type with count 0 adds nothing to
	 * either; the finally block closes the shared pack stream even when a load throws.
	 */
	private static int loadAll() 
			throws IOException,RecordStoreException
	{
		try
		{
			int typeCount=counts.length;
			int base=0;
			for(int type=1;type<typeCount;++type)
			{
				int count;
				if((count=counts[type])>=1)
				{
					for(int index=0;index<count;++index)
					{
						int flag;
						waitWhilePaused();
						
						// Flags of 0 and already-loaded entries only count toward progress, with
						// no event; other entries load only when bit 4 is set.
						if(((flag=flags[(base+index)])!=0)&&((flag&8)==0)) 
						{
							if((flag&4)!=0)
								if((flag&2)!=0)
									loadResource(type,index);
								else if((flag&64)!=0)
									loadFromPack(type,index);
							ResourceLoader.loadedCount++;
							// Reports entries handled so far against the total stored in
							// baseIndex[0].
							GameMidlet.dispatchEvent(ResourceLoader.loadedCount,baseIndex[0]);
							Thread.yield();
						}
						else 
						{
							ResourceLoader.loadedCount++;
						}
					}
					base+=count;
				}
			}
			return 0;
			} finally {
				closePackStream(null);
			}
	}
	/**
	 * The lock is held only for the check and not during the 100 ms sleep, so whoever sets paused
	 * is not blocked.
	 */
	private static void waitWhilePaused() {
		while(true)
		{
			synchronized(lock) 
			{
				if(!paused)
					return;
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
		}
	}
	/**
	 * Close errors are ignored; the fields are cleared either way, so the next pack read reopens
	 * its file.
	 */
	private static void closePackStream(OutputStream out) {
		try {
			if (packStream != null)
				packStream.close();
		} catch (Exception e) {
		}
		packStream = null;
		packData = null;
		loading = false;
	}
	
	/**
	 * Reads count consecutive entries starting at index into target, or into a new array when
	 * target is null, in which case target must hold at least count slots.
	 */
	public static final Object[] loadObjects(Object[] target,int type,int index,int count,boolean release)
	{
		Object[] result=target;
		if(target==null) 
			result=new Object[count];
		loading=true;
		for(int i=0;i<count;++i)
		{
			waitWhilePaused();
			// Clearing loading before the last read makes loadFromPack close the shared stream
			// after that read.
			if(i==(count-1)) loading=false;
				result[i]=null;
			result[i]=getBytes(type,index);
			if(release) releaseResource(type,index);
				index++;
			Thread.yield();
			
			GameMidlet.dispatchEvent(i,count);
		}
		return result;
	}
	/**
	 * Same batch pattern as loadObjects, for type 1 images drawn with the given palette.
	 */
	public static final Image[] loadImages(Image[] images, 
			int index, int count, int palette, boolean release)
	{
		Image[] result = images;
		if(images == null) 
			result = new Image[count];
		loading = true;
		for(int i = 0; i < count; i++)
	     {
			  
			waitWhilePaused();

			if(i == count - 1) 
				loading = false;
	        result[i] = null;
	        result[i] = getImageFromPack(index, palette);
	        if(release) 
	          releaseResource(1, index);
	        index++;
	        Thread.yield();
	        
	        GameMidlet.dispatchEvent(i, count);
	     }
	    return result; 
	}
	
	/**
	 * The low 16 bits are the index and the bits above them are the palette: 0x00030005 gives
	 * index 5 with palette 3.
	 */
	public static final Image getImage(int id)
	{
	    if ( id == -1 ) 
	      return null;
	    else 
		  return getImageFromPack(id & 65535, id >> 16);
	}
	
	/**
	 * Bit-32 entries are cached as bytes and decoded into a new Image on every call; other entries
	 * return the cached Image.
	 */
	public static final Image getImageFromPack(int index, int palette)
	{
		Image image = null;
		if(index==-1) return null; 
		if(cache[1][index]==null) 
			loadResource(1,index);
		if((flags[(baseIndex[1]+index)]&32)!=0)
	     {
			byte[] data=(byte[])cache[1][index];
	        int i=0;
	        byte[] saved=null;
	        if(palette!=0)
		   {
	    	  // swap the palette bytes in at offset 41 while the image is created
	    	  byte[] paletteData;
	    	  // saved has the palette's length, so the restore below puts back exactly the bytes
	    	  // the palette overwrote at offset 41.
	    	  saved=new byte[i=(paletteData=getBytes(6,palette)).length];
	          System.arraycopy(data,41,saved,0,i);
	          System.arraycopy(paletteData,0,data,41,i);
	         }
	       image=Image.createImage(data,0,data.length);
	       if(palette!=0)
	         System.arraycopy(saved,0,data,41,i);
	      }
	    else
	      image=(Image)cache[1][index];
	      
	      return image;
	}
	
	/**
	 * Returns null when loading fails, because loadResource swallows its errors; type 1 entries
	 * held as Image cannot be read through this cast.
	 */
	public static final byte[] getBytes(int type,int index)
	{
		if(cache[type][index]==null)
	     {
	       loadResource(type,index);
	     }
	    return (byte[])cache[type][index];
	}
	
	public static final DataInputStream getDataStream(int type,int index)
	{
	    return new DataInputStream(getStream(type, index));
	}

	/**
	 * Loaded or non-loose entries come from the cached bytes unless they are unloaded pack
	 * entries, which are read straight from the pack past the entry's offset; unloaded loose
	 * entries open their file. Neither direct stream fills the cache.
	 */
	public static final InputStream getStream(int type, int index)
	{
		InputStream stream=null;
		byte b =flags[(baseIndex[type]+index)];
		if(((b&8)!=0)||((b&2)==0))
	      if(((b&8)!=0)||((b&64)==0))
	        stream=new ByteArrayInputStream(getBytes(type,index));
	      else
	       {
	         stream=owner.getResourceAsStream(new StringBuffer().append("/").append(packIds[type][index]).append(".rpk").toString());
	      
	         try
	        {
	          if(offsets[type][index]>0)
	        	  stream.skip(offsets[type][index]);
	        } catch (Exception e) {
	        }
	       }
	    else
	      stream = owner.getResourceAsStream(new StringBuffer().append("/").append(index).append(resourceExtensions[type]).toString());

	    return stream;
	}

	/**
	 * /1.rpk holds, for each type from 1, an int count followed by that many (int offset, byte
	 * pack number) pairs; slot 0 of each row stays 0.
	 */
	public static final void readIndex() throws IOException
	{
		DataInputStream in=new DataInputStream(owner.getResourceAsStream("/1.rpk"));
	    offsets = new int[counts.length][];
	    packIds = new byte[counts.length][];
	    for(int i = 1; i < counts.length; i++)
	    {
	        int j = in.readInt();
	        offsets[i] = new int[j + 1];
	        packIds[i] = new byte[j + 1];
	        for(int k = 1; k <= j; k++)
	        {
	            offsets[i][k] = in.readInt();
	            packIds[i][k] = in.readByte();
	        }
	    }

	    in.close();
	}

	/**
	 * Length comes from the next offset: offsets 100 and 250 give 150 bytes, and a negative next
	 * offset such as -40 means 40 bytes; a negative own offset reads from byte 0.
	 */
	public static final void loadFromPack(int type, int index)
	{
		try{
			int base=baseIndex[type];
			int offset;
			int flag=flags[(base+index)];
			if ((flag&8) == 0) 
			{
				if ((flag&64) == 0) 
				throw new IOException(new StringBuffer().append("err res:").append(type)
					.append(",").append(index).toString());
				if(offsets==null) 
					readIndex();
				if((offset=offsets[type][index])<0) offset=0;
				int nextOffset=offsets[type][(index+1)];
		
				// The open stream is reused only for the same pack with the target still ahead:
				// packPos 300 and offset 450 skip 150 bytes; otherwise the pack is reopened and
				// skipped from its start.
				if((packStream!=null)&&(currentPack==packIds[type][index])&&(packPos<=offset)) 
					packPos+=packData.skipBytes(offset-packPos);
				else {
				  if(packStream!=null) 
				  {
					packStream.close();
					packStream=null; 
				}
				  packStream = owner.getResourceAsStream(new StringBuffer()
					.append("/").append(packIds[type][index]).append(".rpk").toString());
		
				  packData=new DataInputStream(packStream);
				  packPos=packData.skipBytes(offset);
				}
				currentPack=packIds[type][index];
		
				int length;
				if(nextOffset<0)
					length=-nextOffset;
				else if(offset<0) 
					length=nextOffset;
				else length=nextOffset-offset;
				byte[] data;
				// readFully fills the whole entry even where the stream returns it in several reads.
				packData.readFully(data=new byte[length],0,length);
				packPos +=length;
		
				// Outside a batch nothing follows, so the stream is closed at once.
				if(!loading)
		     {
		    	 try
		        {
		    	 	packStream.close();
		        }
		        catch(IOException e)
		        {
		        }
		    	 packData = null;
		         packStream = null;
		      }
				
				// Bit 32 sends type 1 to the default branch so its bytes are stored; kind keeps
				// the real cache row.
				int kind=type;
				if((flag&32)!=0) type=0;
				switch(type){
				case 1:
					ResourceLoader.cache[type][index] = Image.createImage(data,0,length);
					break;
				default:
					ResourceLoader.cache[kind][index] = data;
					break;
					}
			// Marks the entry loaded; a load that fails leaves the bit clear, so it is tried again.
			flags[(base+index)]|=8;
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * A loose entry's path is "/" followed by the index and the type's extension. An entry with
	 * neither bit 2 nor bit 64 throws into the silent catch, so it stays unloaded.
	 */
	public static final void loadResource(int type,int index)
	{
		try{
		int base=baseIndex[type];
		int flag;
		if(((flag=flags[(base+index)])&8)==0){
			if((flag&2)!=0)
			{
				StringBuffer path;
				(path=new StringBuffer(8)).append("/");
				path.append(index);
				path.append(resourceExtensions[type]);
					int kind=type;
					if((flag&32)!=0) type=0;
					switch(type){
					case 1:
						ResourceLoader.cache[1][index] = Image.createImage(path.toString());
						break;
					default:
						ResourceLoader.cache[kind][index] = readResourceBytes(path.toString());
						break;
					}
				flags[(base+index)]|=8;
			} 
			else
			{
				if ((flag&64) == 0)
					throw new IOException(
						new StringBuffer()
						.append("err res:")
						.append(type)
						.append(",")
						.append(index)
						.toString());
				// loadFromPack sets bit 8 itself, and only when the entry did load.
				loadFromPack(type, index);
			}
			}
		}catch(Exception e){
		}
	}

	/**
	 * Reads in 5120-byte chunks until read returns zero or less, and joins the chunks.
	 */
	public static final byte[] readResourceBytes(String path) throws IOException
	{
		byte[] buffer= new byte[5120];
	    InputStream stream = owner.getResourceAsStream(path);
	    DataInputStream dataStream = new DataInputStream(stream);
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    int i = buffer.length;
	    int j;
	    while((j = dataStream.read(buffer, 0, i)) > 0)
	    {
	        out.write(buffer, 0, j);
	    }
	    stream.close();
	    return out.toByteArray();
	}
	
	/**
	 * Clears the cache slot and only bit 8, so the next request loads the entry again; returns
	 * true only when something was cached.
	 */
	public static final boolean releaseResource(int type, int index)
	{
		if(index == -1)
		{
			return false;
		} 
		if(cache[type][index] != null)
		{
			int i = baseIndex[type];
			cache[type][index] = null;
			flags[(i + index)] = (byte)(flags[(i + index)] & 0xfffffff7);
			return true;
		} else
	    {
			return false;
		}
	}

	/**
	 * Releases count entries from index upward; a count of zero or less releases nothing.
	 */
	public static final void releaseRange(int type, int index, int count)
	{
		for(int i = count - 1; i >= 0; i--)
		{
			releaseResource(type, index);
			index++;
		}
	}
	
	/**
	 * Every exception ends the preload quietly, and entries loaded so far stay cached.
	 */
	public static final void preloadAll()
	{
		try
	    {
			loadAll();
		}	catch(RecordStoreFullException e)
	    {
			return;
	    } 	catch(RecordStoreException e)
	    {
	    		return;
	    }
	    catch(Exception e)
	    {
	    		return;
	    }
	}
}
