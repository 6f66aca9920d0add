/*
 * Manages a per-user SQLite database for a messaging app. When no file exists at
 * /data/data/com.telmetor.app/cache/<user>/<user>.db, the bundled speak.db asset is copied there;
 * the file is then opened read-write and used for inserts, updates, queries and deletes on tables
 * such as user, contact, allConversations and caller-named chat tables. Callers run
 * createDataBase(user) and then openDataBase(user) before any data method, because every data
 * method works through the shared myDataBase field. The insert, update, query and delete methods
 * catch Exception inside their bodies and print it. An unopened database or a bad statement
 * therefore shows up as a skipped insert, a false from updates and deletes, or a null Cursor from
 * queries, rather than as a thrown error.
 */
package com.telmetor.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	//variables
	
    public static String DB_NAME = "speak.db";
    /**
     * Static, so it is shared by every DatabaseHelper instance. The constructor sets it only while
     * it is still null, so the first context passed in is the one copyDataBase later uses to open
     * the assets.
     */
    private static Context myContext= null;
    
    /**
     * Holds the per-user database opened by openDataBase, and every data method reads and writes
     * through it. It stays null until openDataBase finds the user's file; after that it keeps the
     * last opened database.
     */
    public SQLiteDatabase myDataBase; 
	

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public DatabaseHelper(Context context) {
    	
    	// Registers the helper under DB_NAME at version 1. This helper-managed database is
    	// separate from the per-user file in myDataBase; it is only touched by getReadableDatabase
    	// in createDataBaseSqlite and by super.close().
    	super(context, DB_NAME, null, 1);
        if (myContext == null){
        	myContext = context;
        }
        
    }
    
    
      /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase(String user) throws IOException{
    	//cek name file apkah sudah ada apa belum
    	boolean dbExist = checkDataBase(user);
    	System.out.println("Hasil cek DB " + dbExist);
    	// When checkDataBase could not open the user's file, control passes to
    	// createDataBaseSqlite, which repeats a plain existence check before copying.
    	if(!dbExist){
    		//file bleum ada
        	createDataBaseSqlite(user);
        }
 
    }
    /**
     * Copies the bundled asset to the user's path only if no file is there. An existing file is
     * left as it is, even one that checkDataBase could not open. All exceptions are printed and
     * swallowed, so the caller cannot tell whether the copy happened.
     */
    public void createDataBaseSqlite(String user){
    	
    	try{
    		
			// Uses the same path layout as checkDataBase, copyDataBase and openDataBase; for user
			// "u1" it is /data/data/com.telmetor.app/cache/u1/u1.db. All four methods must build
			// the path the same way.
			String fpath = "/data/data/com.telmetor.app/cache/" + user + "/" + user + ".db";
			
			System.out.println("MMMMMMMMMMMM " + fpath);

			 File file = new File(fpath); 

			 if (!file.exists())
			 {
				 System.out.println("FILE BLEUM ADA"); 
				 try {
		        	// Opens, and creates if needed, the helper's own DB_NAME database through
		        	// SQLiteOpenHelper. If this throws, the catch below skips copyDataBase.
		        	this.getReadableDatabase();
		        	// An IOException from the copy is caught by the same inner catch. The print
		        	// that follows runs only after a completed copy.
		        	copyDataBase(user);
					System.out.println("Mulai copy File to sqlite");
				} catch (Exception ex) {
					System.out.println("ex: " + ex);
				}
			 }	
			 else
			 {
				 System.out.println("FILE EXIST..!!");
			 }
		}catch(Exception er){
			System.out.println("Errror read CSV file " + er.getMessage());
		}
    	
    	
    }
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(String user){
    	
    	SQLiteDatabase checkDB = null;
    	
    	// Only SQLiteException is caught, which is what openDatabase raises for a missing or
    	// unopenable file. Other runtime exceptions propagate to createDataBase.
    	try{
    		System.out.println("Masuk ke cek DB" );
    		String myPath = "/data/data/com.telmetor.app/cache/" + user + "/" + user + ".db";
    		checkDB = SQLiteDatabase.openDatabase(myPath,null,SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){
    		//database does't exist yet.
    	}
    	
    	if(checkDB != null){
    		// The handle was only a probe, so it is closed at once. The result depends only on
    		// whether opening succeeded, not on which tables the file holds.
    		checkDB.close();
    	}
    	
    	return (checkDB == null) ? false : true;
    }
 
    
    /**
     * Copies the bundled database from the assets folder to the user's database file.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase(String user) throws IOException{
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	// Path to the user's db file
    	String outFileName = "/data/data/com.telmetor.app/cache/" + user + "/" + user + ".db";
    	System.out.println("Dari database " + myInput);
    	
    	System.out.println(outFileName);
		System.out.println("Copy database berhasil ..!!!");
		System.out.println("Copy database berhasil ..!!! >> " + outFileName);
		Log.e("cdb", outFileName);
		//Open the user's db as the output stream, in the user's folder
		new File(outFileName).getParentFile().mkdirs();
    	// The mkdirs call above creates cache/<user>/ first. FileOutputStream then creates the
    	// file, or truncates an existing one.
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	
    	// read returns -1 at end of stream, which ends the loop. Each pass writes only the bytes
    	// actually read, so a final partial block of 300 bytes is written as 300 bytes, not 1024.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	// Output is flushed and closed before the input is closed. These closes run only when the
    	// copy loop finishes without an exception.
    	myOutput.close();
    	myInput.close();
    	
 
    }
    
    /**
     * Open the database, so we can query it
     */
    public void openDataBase(String user) throws SQLException{
      //Open the database
        
    	try{
			String myPath = "/data/data/com.telmetor.app/cache/" + user + "/" + user + ".db";
			 File dbFile = new File(myPath); 
			 // A missing file only prints a message. myDataBase is not reset: it stays null on
			 // first use or keeps any database opened earlier, and later data methods act on that.
			 if(dbFile.exists()){
				 // Opened directly rather than through SQLiteOpenHelper, so onCreate and onUpgrade
				 // never run for this file. Its schema is whatever the copied asset contains.
				 myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			 }else{
				 System.out.println("Database yang di maksd tidak ada " +myPath);
			 }   
		}catch(Exception er){
			System.out.println("Error open DB karen " + er.getMessage());
		}
    	
    }
    
 
    @Override
	public synchronized void close() {
    	    // Releases the per-user database first, then lets SQLiteOpenHelper close the DB_NAME
    	    // database opened in createDataBaseSqlite. myDataBase keeps its reference after
    	    // closing, so openDataBase must run again before further data calls succeed.
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    super.close();
	}
    /**
     * Left empty because tables come from the copied asset, not from code, so the helper's own
     * DB_NAME database gets no tables here.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {}
 
        /**
         * Empty, and the version passed to super is fixed at 1, so no upgrade step runs.
         */
        @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
        
        
       /**
        * Returns true only when the query succeeds and the table has at least one row. An existing
        * but empty table gives false, and so does a missing table, whose query throws and is
        * swallowed.
        */
       public boolean doesTblExist(String tblName){
    	   // Built before the try, so a null tblName throws NullPointerException from
    	   // quoteIdentifier out to the caller instead of yielding false.
    	   String sql= "SELECT * FROM " + quoteIdentifier(tblName);
    	   Cursor rs; 
    	   boolean result = false;
    		try{System.out.println("Masuk ke dalam query doesTblExist " + tblName);
    		
    		rs = myDataBase.rawQuery(sql, null);
    		
    		
    	    	int count = rs.getCount();
    	    	// The cursor is closed right after counting, since only the count is used.
    	    	rs.close();
    	    	
    	    	System.out.println("Hasilnya CEK TABLE " + tblName + " >>>>>> "+ count);
    	    	 if(count > 0)
    	    	 {
    	    		 result = true;
    	    		
    	    	 }
    	    	
    	    	
    	     }catch(Exception e){
    	     } 
    	   return result;
       }
       /**
        * Adds one row to the user table. SQLiteDatabase.insert reports constraint or schema errors
        * by returning -1 rather than throwing, and that value is dropped here, so a failed insert
        * goes unreported.
        */
       public void insertUser(String username,String password, String token,String remember){
       	try{
                    ContentValues cv = new ContentValues();
                    cv.put("username", username);//String
                    cv.put("password", password);//String
                    cv.put("token", token);
                    cv.put("remember", remember);//String
                    
                    myDataBase.insert("user", null, cv);
       	}catch(Exception er){
       		System.out.println("Error query ke User " + er.getMessage());
       	}
       }
       
       /**
        * Follows the same pattern as insertUser for the email table. Rows are read back by
        * getEmailByUserId through the userId column.
        */
       public void insertEmail(String id,String kind,String type,String userId,String vendor){
       	try{
                    ContentValues cv = new ContentValues();
                    cv.put("id", id);//String
                    cv.put("kind", kind);//String
                    cv.put("type", type);
                    cv.put("userId", userId);
                    cv.put("vendor", vendor);//String
                    
                    myDataBase.insert("email", null, cv);
       	}catch(Exception er){
       		System.out.println("Error query ke email " + er.getMessage());
       	}
       }
       
       /**
        * Phone rows are found again by userId through getPhoneByUserId.
        */
       public void insertPhone(String country,String id,String kind,String platform,String type,String userId){
       	try{
                    ContentValues cv = new ContentValues();
                    cv.put("country", country);//String
                    cv.put("id", id);//String
                    cv.put("kind", kind);
                    cv.put("platform", platform);
                    cv.put("type", type);//String
                    cv.put("userId", userId);//String
                    
                    myDataBase.insert("phone", null, cv);
       	}catch(Exception er){
       		System.out.println("Error query ke email " + er.getMessage());
       	}
       }
       /**
        * status goes in as an Integer, while the other insert helpers store only strings.
        * getConnect returns all rows of this table without a filter.
        */
       public void insertConnect(int status,String password,String user){
       	try{
                    ContentValues cv = new ContentValues();
                    cv.put("status", status);//int
                    cv.put("user", user);//String
                    cv.put("password", password);//String
                    
                    myDataBase.insert("connect", null, cv);
       	}catch(Exception er){
       		System.out.println("Error query ke User " + er.getMessage());
       	}
       }
       
       /**
        * All nine values are stored as strings under matching column names. gePaymentAccount reads
        * the same nine columns back without a filter.
        */
       public void insertPayment(String id,String account,String agreement,String ccv,String expdate,String name,String primary_account,String type,String userId){
       	try{
                    ContentValues cv = new ContentValues();
                    cv.put("id", id);//String
                    cv.put("account", account);//String
                    cv.put("agreement", agreement);//String
                    cv.put("ccv", ccv);//String
                    cv.put("expdate", expdate);//String
                    cv.put("name", name);//String
                    cv.put("primary_account", primary_account);//String
                    cv.put("type", type);//String                    
                    cv.put("userId", userId);//String
                    
                    myDataBase.insert("payment", null, cv);
       	}catch(Exception er){
       		System.out.println("Error query ke User " + er.getMessage());
       	}
       }
       /**
        * Parameter order differs from column order: email is the second argument, and pathPicture
        * is stored in the picturePath column. coverPath is not set here; updateCOverContactByUser
        * fills it later.
        */
       public void insertContact(String username,String email,String created,String cellPhone,String lastsend,String status,String cover, String firstName,String lastName,String middleName,String pictureResId,String sex,String message,String postedAt, String pathPicture,String avatarId,String avatarPath){
       	try{
                    ContentValues cv = new ContentValues();
                    cv.put("username", username);//String
                    cv.put("created", created);//String
                    cv.put("email", email);//String
                    cv.put("cellPhone", cellPhone);//String
                    cv.put("lastsend", lastsend);//String
                    cv.put("status", status);//String
                    cv.put("cover", cover);//String
                    cv.put("firstName", firstName);//String
                    cv.put("lastName", lastName);//String
                    cv.put("middleName", middleName);//String
                    cv.put("pictureResId", pictureResId);//String
                    cv.put("sex", sex);//String
                    cv.put("message", message);//String
                    cv.put("postedAt", postedAt);//String
                    cv.put("picturePath", pathPicture);//String
                    cv.put("avatarId", avatarId);//String
                    cv.put("avatarPath", avatarPath);//String
                    
                    // hasil is the new row id, or -1 when the insert failed; it is only printed.
                    long hasil = myDataBase.insert("contact", null, cv);
                    
                   System.out.println("username " + username +" inserted! " + hasil );
       	}catch(Exception er){
       		System.out.println("Error query insert ke Contact " + er.getMessage());
       	}
       }
       
       /**
        * Adds a conversation summary row. updateAllCOnversation, updateMemberAllCOnversationById,
        * updateIconAllCOnversationById, getAllConversationsById and deleteConversationById all
        * match on this row's id column.
        */
       public void insertAllCOnversations(String  id,String  type,String  people,String  icon,String  name, String textMessage,String idMessage, String postAtMessage,String statusMessage,String descriptions){
       	try{
                ContentValues cv = new ContentValues();               
                cv.put("id", id);//String
                cv.put("type", type);
                cv.put("people", people);//String
                cv.put("icon", icon);//String
                cv.put("name", name);//String
                cv.put("textMessage", textMessage);//String
                cv.put("idMessage", idMessage);//String
                cv.put("postAtMessage", postAtMessage);//String
                cv.put("statusMessage", statusMessage);//String
                cv.put("descriptions", descriptions);//String               
                myDataBase.insert("allConversations", null, cv);
       	}catch(Exception er){
       		System.out.println("Error query ke User " + er.getMessage());
       	}
       }
       
       /**
        * Messages go into a table named by the caller, quoted by quoteIdentifier so the name is
        * read as one identifier. The table must already exist with these eight columns; otherwise
        * insert returns -1 and nothing is stored.
        */
       public void insertChat(String table, String conversationId,String  id,String  postAt,String  status,String  text,String userId, String resources, String resKind){
       	try{
                ContentValues cv = new ContentValues();
                cv.put("conversationId", conversationId);//String
                cv.put("id", id);
                cv.put("postAt", postAt);//String
                cv.put("status", status);//String
                cv.put("text", text);//String
                cv.put("userId", userId);//String
                cv.put("resources", resources);//String
                cv.put("resKind", resKind);//String
                
                myDataBase.insert(quoteIdentifier(table), null, cv);
       	}catch(Exception er){
       		System.out.println("Error Insert ke chatsss " + er.getMessage());
       	}
       }
       
       /**
        * getAllAvatar reads these rows back in full.
        */
       public void insertAvatar(String id,String pathAvatar,String jumlah,String status,String description,String name){
       	try{
                ContentValues cv = new ContentValues();
                cv.put("id", id);//String
                cv.put("pathAvatar", pathAvatar);
                cv.put("name", name);//String
                cv.put("jumlah", jumlah);//String
                cv.put("status", status);//String
                cv.put("description", description);//String
                
                myDataBase.insert("avatar", null, cv);
       	}catch(Exception er){
       		System.out.println("Error Insert ke chatsss " + er.getMessage());
       	}
       }
            
       /**
        * Sets coverPath on every contact row whose username matches. Returns true if at least one
        * row changed, and false for no match or any exception.
        */
       public boolean updateCOverContactByUser (String username, String coverPath)
       {
    	   boolean result = false;
    	   try{
    		   ContentValues args = new ContentValues();
    		   args.put("coverPath", coverPath);
    		   if (myDataBase.update("contact", args, "username= ?", new String[] { username }) > 0){
   			 		result = true;
        	   } 
               
    	   } catch (Exception er){
    	   System.out.println("Error di update user for token " + er.getMessage());
    	   }
    	
    	return result;
       }
       
       
       /**
        * Has the same shape as the other user-table updates. The username is a bound argument, so
        * quotes in it are matched literally, and true means the update touched one or more rows.
        */
       public boolean updateTokenByUsername (String username, String token)
       {
    	   boolean result = false;
    	   try{
    		   ContentValues args = new ContentValues();
    		   args.put("token", token);
    		   if (myDataBase.update("user", args, "username= ?", new String[] { username }) > 0){
   			 		result = true;
        	   } 
               
    	   } catch (Exception er){
    	   System.out.println("Error di update user for token " + er.getMessage());
    	   }
    	
    	return result;
       }
       
       /**
        * Only the password column changes; the other columns of matching rows keep their values.
        */
       public boolean updatePasswordByUsername (String username, String password)
       {
    	   boolean result = false;
    	   try{
    		   ContentValues args = new ContentValues();
    		   args.put("password", password);
    		   if (myDataBase.update("user", args, "username= ?", new String[] { username }) > 0){
   			 		result = true;
        	   } 
    	   } catch (Exception er){
    	   System.out.println("Error di update password " + er.getMessage());
    	   }
    	
    	return result;
       }
       
       /**
        * The Status argument is written to the messageStatus column, not to a column named status.
        */
       public boolean updateStateByUsername (String username, String Status)
       {
    	   boolean result = false;
    	   try{
    		   ContentValues args = new ContentValues();
    		   args.put("messageStatus", Status);
    		   if (myDataBase.update("user", args, "username= ?", new String[] { username }) > 0){
   			 		result = true;
        	   } 
               
    	   } catch (Exception er){
    	   System.out.println("Error di update user for token " + er.getMessage());
    	   }
    	
    	return result;
       }
       
       /**
        * Updates pictureResId and pathPhotoProfile together in one statement.
        */
       public boolean updateUseFotoProfile (String username, String pictureResId, String pathPhotoProfile)
       {
    	   boolean result = false;
    	   try{
    		   ContentValues args = new ContentValues();
    		   args.put("pictureResId", pictureResId);
    		   args.put("pathPhotoProfile", pathPhotoProfile);
    		   if (myDataBase.update("user", args, "username= ?", new String[] { username }) > 0){
   			 		result = true;
        	   } 
               
    	   } catch (Exception er){
    	   System.out.println("Error di update user for token " + er.getMessage());
    	   }
    	
    	return result;
       }
       
       /**
        * Overwrites fifteen profile columns of the matching user rows at once. A null argument is
        * stored as SQL NULL, so callers must pass current values for any fields they mean to keep.
        */
       public boolean updateUseProfile (String username, String avatarId, String stockId, String birthday, String cover, String fname, String lname, String mname, String pictureResId, String rel, String sex, String messageStatus, String messagePostedAt, String pathPhotoProfile, String pathCoverProfile, String pathAvatarActive)
       {
    	   boolean result = false;
    	   try{
    		   ContentValues args = new ContentValues();
    		   args.put("avatarId", avatarId);
    		   args.put("stockId", stockId);
    		   args.put("birthday", birthday);
    		   args.put("cover", cover);
    		   args.put("fname", fname);
    		   args.put("lname", lname);
    		   args.put("mname", mname);
    		   args.put("rel", rel);
    		   args.put("pictureResId", pictureResId);
    		   args.put("sex", sex);
    		   args.put("messageStatus", messageStatus);
    		   args.put("messagePostedAt", messagePostedAt);
    		   args.put("pathPhotoProfile", pathPhotoProfile);
    		   // pathCoverProfile is stored under pathPhotoCover, the name that getUser reads
    		   // back.
    		   args.put("pathPhotoCover", pathCoverProfile);
    		   args.put("pathAvatarActive", pathAvatarActive);
    		   if (myDataBase.update("user", args, "username= ?", new String[] { username }) > 0){
   			 		result = true;
        	   } 
        	   
           } catch (Exception er){
    	   System.out.println("Error di update user for token " + er.getMessage());
    	   }
    	
    	return result;
       }
       
       /**
        * Changes only the active avatar id and path, leaving the other profile columns alone.
        */
       public boolean updatePathAvatarUseProfile (String username, String avatarId, String pathAvatarActive)
       {
    	   boolean result = false;
    	   try{
    		   ContentValues args = new ContentValues();
    		   args.put("avatarId", avatarId);
    		   args.put("pathAvatarActive", pathAvatarActive);
    		   if (myDataBase.update("user", args, "username= ?", new String[] { username }) > 0){
   			 		result = true;
        	   } 
        	   
           } catch (Exception er){
    	   System.out.println("Error di update user for token " + er.getMessage());
    	   }
    	
    	return result;
       }
       
       /**
        * Updates only name, birthday and sex. As in updateUseProfile, null values overwrite the
        * column with NULL.
        */
       public boolean updateUseProfileBasicInfo (String username, String birthday, String fname, String lname, String mname, String sex)
       {
    	   boolean result = false;
    	   try{
    		   ContentValues args = new ContentValues();
    		   args.put("birthday", birthday);
    		   args.put("fname", fname);
    		   args.put("lname", lname);
    		   args.put("mname", mname);
    		   args.put("sex", sex);
    		   if (myDataBase.update("user", args, "username= ?", new String[] { username }) > 0){
   			 		result = true;
        	   }
           } catch (Exception er){
    	   System.out.println("Error di update user for token " + er.getMessage());
    	   }
    	
    	return result;
       }
       
       /**
        * Rewrites every column of the conversation matched by id, including id itself with the
        * same value. Returns false when no row has that id; it does not insert one.
        */
       public boolean updateAllCOnversation (String id, String type, String people,String icon,String name, String textMessage,String idMessage, String postAtMessage,String statusMessage, String descriptions){
    	   boolean result = false;
    	   try{
                   ContentValues cv = new ContentValues();               
                   cv.put("id", id);//String
                   cv.put("type", type);
                   cv.put("people", people);//String
                   cv.put("icon", icon);//String
                   cv.put("name", name);//String
                   cv.put("textMessage", textMessage);//String
                   cv.put("idMessage", idMessage);//String
                   cv.put("postAtMessage", postAtMessage);//String
                   cv.put("statusMessage", statusMessage);//String
                   cv.put("descriptions", descriptions);//String
                   
                   if (myDataBase.update("allConversations", cv, "id= ?", new String[] { id }) > 0){
	       		 		result = true;
	           	   } 
        	   
           } catch (Exception er){
    	   System.out.println("Error di update AllCOnversations for token " + er.getMessage());
    	   }
        	
        return result;
           }
       
       /**
        * Replaces only the people column of the matching conversation.
        */
       public boolean updateMemberAllCOnversationById (String id, String people){
    	   boolean result = false;
    	   try{
                   ContentValues cv = new ContentValues();               
                   cv.put("people", people);//String

                   if (myDataBase.update("allConversations", cv, "id= ?", new String[] { id }) > 0){
	       		 		result = true;
	           	   } 
        	   
           } catch (Exception er){
    	   System.out.println("Error di update AllCOnversations for token " + er.getMessage());
    	   }
        	
        return result;
           }
       
       /**
        * Replaces only the icon column. The id is bound, so no escaping is needed.
        */
       public boolean updateIconAllCOnversationById (String id, String icon){
    	   boolean result = false;
    	   try{
                   ContentValues cv = new ContentValues();               
                   cv.put("icon", icon);//String

                   if (myDataBase.update("allConversations", cv, "id= ?", new String[] { id }) > 0){
	       		 		result = true;
	           	   } 
        	   
           } catch (Exception er){
    	   System.out.println("Error di update AllCOnversations for token " + er.getMessage());
    	   }
        	
        return result;
           }
       
       /**
        * Sets the status of the messages matched by id in the chat table named by the caller.
        */
       public boolean updateChatTable(String table, String id, String status){
    	   boolean result = false;
    	   try{
    		   ContentValues args = new ContentValues();
    		   args.put("status", status);
    		   if (myDataBase.update(quoteIdentifier(table), args, "id= ?", new String[] { id }) > 0){
   			 		result = true;
        	   } 
    	   } catch (Exception er){
    	   System.out.println("Error di Change status ID CHAT " + er.getMessage());
    	   }
    	
        	
        return result;
           }
       
       /**
        * The query helpers return an open Cursor that the caller must close, or null when the
        * query throws, for example before openDataBase has run. Callers need a null check before
        * moving the cursor.
        */
       public Cursor getTokenUser(String username)
       {
    	   Cursor cursor;
       	
           try {
               cursor = myDataBase.query("user", new String[] { "username", "password","email", "cell", "token" }, "username=?", new String[] { username }, null, null, null);
        	   	        	    
           } catch (Exception er){
        	   cursor = null;
        	   System.out.println("Errorrrr "+ er.getMessage());
           }
           
        	return cursor;
       }
       
       public Cursor getEmailByUserId(String userId){
    	   Cursor cursor;
       	
           try {
               cursor = myDataBase.query("email", new String[] { "id", "kind", "type", "userId", "vendor"}, "userId=?", new String[] { userId }, null, null, null);
        	   	        	    
           } catch (Exception er){
        	   cursor = null;
        	   System.out.println("Errorrrr "+ er.getMessage());
           }
           
        	return cursor;
       }
       
       public Cursor getPhoneByUserId(String userId){
    	   Cursor cursor;
       	
           try {
               cursor = myDataBase.query("phone", new String[] { "country", "id", "kind", "platform", "type", "userId"}, "userId=?", new String[] { userId }, null, null, null);
        	   	        	    
           } catch (Exception er){
        	   cursor = null;
        	   System.out.println("Errorrrr  get Phone"+ er.getMessage());
           }
           
        	return cursor;
       }
       
       /**
        * Returns only the cellPhone column of matching contacts. A cursor whose getCount() is
        * above zero means the number is already stored.
        */
       public Cursor getCekContact(String cellPhone){
    	   Cursor cursor;
       	
           try {
               cursor = myDataBase.query("contact", new String[] { "cellPhone"}, "cellPhone=?", new String[] { cellPhone }, null, null, null);
        	   	        	    
           } catch (Exception er){
        	   cursor = null;
        	   System.out.println("Errorrrr "+ er.getMessage());
           }
           
        	return cursor;
       }
       
       public Cursor getAllAvatar(){
    	   Cursor cursor;
       	
           try {
               cursor = myDataBase.query("avatar", new String[] { "id", "pathAvatar", "jumlah", "status", "description", "name" }, null, null, null, null, null);
        	   	        	    
           } catch (Exception er){
        	   cursor = null;
        	   System.out.println("Errorrrr "+ er.getMessage());
           }
           
        	return cursor;
       }
       
       /**
        * Reads every payment row with no userId filter.
        */
       public Cursor gePaymentAccount(){
    	   Cursor cursor;
       	
           try {
               cursor = myDataBase.query("payment", new String[] { "id", "account", "agreement", "ccv", "expdate", "name","primary_account","type","userId" }, null, null, null, null, null);
        	   	        	    
           } catch (Exception er){
        	   cursor = null;
        	   System.out.println("Errorrrr "+ er.getMessage());
           }
           
        	return cursor;
       }
       
       public Cursor getConnect(){
    	   Cursor cursor;
       	
           try {
               cursor = myDataBase.query("connect", new String[] {"status","user","password" }, null, null, null, null, null);
        	   	        	    
           } catch (Exception er){
        	   cursor = null;
        	   System.out.println("Errorrrr "+ er.getMessage());
           }
           
        	return cursor;
       }
       
       /**
        * Returns every row of the named chat table. No ORDER BY is passed, so row order is
        * whatever SQLite yields.
        */
       public Cursor getChatConversation(String tabel){
    	   Cursor cursor;
       	
           try {
               cursor = myDataBase.query(quoteIdentifier(tabel), new String[] {"conversationId","id","postAt","status","text","userId","resources", "resKind" }, null, null, null, null, null);
        	   	        	    
           } catch (Exception er){
        	   cursor = null;
        	   System.out.println("Errorrrr get chatss "+ er.getMessage());
           }
           
        	return cursor;
       }
       
       /**
        * Reads all user rows with 21 profile columns. The remember column is the one insertUser
        * sets from its remember argument.
        */
       public Cursor getUser(){
    	   Cursor cursor;
    	   
    	   try {
    		   
    		   cursor = myDataBase.query("user", new String[] {"username","password","email", "cell", "token", "avatarId", "stockId", "birthday", "cover", "fname", "lname", "mname", "pictureResId", "rel", "sex", "messageStatus", "messagePostedAt", "remember","pathPhotoProfile","pathPhotoCover","pathAvatarActive" }, null, null, null, null, null);
    		   
    	   } catch (Exception er){
    		   cursor = null;
    		   System.out.println("Errorrrr "+ er.getMessage());
    	   }
    	   
    	   return cursor;
       }
       
       /**
        * The eighteen columns here include coverPath, which insertContact does not set.
        */
       public Cursor getAllContact(){
    	   Cursor cursor;
    	   
    	   try {
    		   cursor = myDataBase.query("contact", new String[] {"username","email", "created", "cellPhone", "lastsend", "status", "cover", "firstName", "lastName", "middleName", "pictureResId", "sex", "message", "postedAt", "picturePath", "avatarId", "avatarPath", "coverPath" }, null, null, null, null, null);
    		   
    	   } catch (Exception er){    		   
    		   cursor = null;
    		   System.out.println("Errorrr di query get All contact "+ er.getMessage());
    	   }
    	   
    	   return cursor;
       }
       
       public Cursor getAllContactLikeUsername(String user){
    	   Cursor cursor;
    	   
    	   try {
    		   // The search text is wrapped in % on both sides, so "an" matches usernames such as
    		   // "dan" or "anna". A % or _ passed by the caller also acts as a wildcard, and
    		   // SQLite's LIKE ignores case for ASCII letters by default.
    		   cursor = myDataBase.query("contact", new String[] {"username","email", "created", "cellPhone", "lastsend", "status", "cover", "firstName", "lastName", "middleName", "pictureResId", "sex", "message", "postedAt", "picturePath", "avatarId", "avatarPath", "coverPath" }, "username LIKE ?", new String[] { "%" + user + "%" }, null, null, null);
    		   
    	   } catch (Exception er){    		   
    		   cursor = null;
    		   System.out.println("Errorrr di query get All contact "+ er.getMessage());
    	   }
    	   
    	   return cursor;
       }
       
       /**
        * Matches the username exactly, unlike getAllContactLikeUsername.
        */
       public Cursor getContactByUser(String username){
    	   Cursor cursor;
    	   
    	   try {
    		   cursor = myDataBase.query("contact", new String[] {"username","email", "created", "cellPhone", "lastsend", "status", "cover", "firstName", "lastName", "middleName", "pictureResId", "sex", "message", "postedAt", "picturePath", "avatarId", "avatarPath", "coverPath" }, "username=?", new String[] { username }, null, null, null);
    		   
    	   } catch (Exception er){    		   
    		   cursor = null;
    		   System.out.println("Errorrr di query get All contact "+ er.getMessage());
    	   }
    	   
    	   return cursor;
       }
       
       public Cursor getAllConversations(){
    	   Cursor cursor;
    	   
    	   try {
    		   cursor = myDataBase.query("allConversations", new String[] {"id","type", "people", "icon", "name", "textMessage", "idMessage", "postAtMessage", "statusMessage", "descriptions" }, null, null, null, null, null);
    		   
    	   } catch (Exception er){    		   
    		   cursor = null;
    		   System.out.println("Errorrr di query get All contact "+ er.getMessage());
    	   }
    	   
    	   return cursor;
       }
       
       /**
        * Filters conversations on an exact match of the type column.
        */
       public Cursor getAllConversationsByType(String type){
    	   Cursor cursor;
    	   
    	   try {
    		   cursor = myDataBase.query("allConversations", new String[] {"id","type", "people", "icon", "name", "textMessage", "idMessage", "postAtMessage", "statusMessage", "descriptions" }, "type=?", new String[] { type }, null, null, null);
    		   
    	   } catch (Exception er){    		   
    		   cursor = null;
    		   System.out.println("Errorrr di query get All contact "+ er.getMessage());
    	   }
    	   
    	   return cursor;
       }
       
       /**
        * Deletes the conversation summary row and returns true only when a row with that id
        * existed. This method does not touch rows in any chat table.
        */
       public boolean deleteConversationById (String id){
    	   boolean result = false;
    	   
    	   try{
    		   if (myDataBase.delete("allConversations", "id=?", new String[] { id }) > 0){
   			 		result = true;
        	   } 
    	   } catch (Exception er){
    		   System.out.println("gagal delet di conversationnya " + er.getMessage());
    	   }
    	   
    	   
    	   return result;
       }
       
       public Cursor getAllConversationsById(String id){
    	   Cursor cursor;
    	   
    	   try {
    		   cursor = myDataBase.query("allConversations", new String[] {"id","type", "people", "icon", "name", "textMessage", "idMessage", "postAtMessage", "statusMessage", "descriptions" }, "id=?", new String[] { id }, null, null, null);
    		   
    	   } catch (Exception er){    		   
    		   cursor = null;
    		   System.out.println("Errorrr di query get All contact "+ er.getMessage());
    	   }
    	   
    	   return cursor;
       }
       
       public Cursor getAllConversationsByPeople(String people){
    	   Cursor cursor;
    	   
    	   try {
    		   cursor = myDataBase.query("allConversations", new String[] {"id","type", "people", "icon", "name", "textMessage", "idMessage", "postAtMessage", "statusMessage", "descriptions" }, "people=?", new String[] { people }, null, null, null);
    		   
    	   } catch (Exception er){    		   
    		   cursor = null;
    		   System.out.println("Errorrr di query get All contact "+ er.getMessage());
    	   }
    	   
    	   return cursor;
       }
       
       /**
        * The user argument is compared with the name column, not with people.
        */
       public Cursor getAllConversationsByUser(String user){
    	   Cursor cursor;
    	   
    	   try {
    		   cursor = myDataBase.query("allConversations", new String[] {"id","type", "people", "icon", "name", "textMessage", "idMessage", "postAtMessage", "statusMessage", "descriptions" }, "name=?", new String[] { user }, null, null, null);
    		   
    	   } catch (Exception er){    		   
    		   cursor = null;
    		   System.out.println("Errorrr di query get All contact "+ er.getMessage());
    	   }
    	   
    	   return cursor;
       }
       
       public Cursor getChatByStatus(String table, String status,String user){
    	   Cursor cursor;
    	   
    	   try {
    		   // Returns messages with the given status that were not sent by user. Rows whose
    		   // userId is NULL are excluded too, because NULL != ? is never true in SQL. Unlike
    		   // getChatConversation, the projection has no resKind column.
    		   cursor = myDataBase.query(quoteIdentifier(table), new String[] {"conversationId","id","postAt","status","text","userId","resources" }, "status=? AND userId !=?", new String[] { status, user }, null, null, null);
    		   
    	   } catch (Exception er){    		   
    		   cursor = null;
    		   System.out.println("Errorrr di query get All contact "+ er.getMessage());
    	   }
    	   
    	   return cursor;
       }
       
       
       /**
        * Removes every row but keeps the table; deleteRowTable does the same through a raw DELETE
        * statement.
        */
       public void deleteTable(String table){
    	   
    	   try {
    		   myDataBase.delete(quoteIdentifier(table), null, null);
    		   
    		   System.out.println("Berhasil delete");
    	   } catch (Exception yg){
    		   System.out.println("Gagal delet  " + yg.getMessage());
    	   }
       }
       /**
        * Has the same effect as deleteTable but goes through execSQL, so no deleted-row count is
        * available.
        */
       public void deleteRowTable(String table){
       	
       	try { 
       		myDataBase.execSQL("delete from "+ quoteIdentifier(table));
               System.out.println("Berhasil delete");
       	} catch (Exception yg){
       		System.out.println("Gagal delet  " + yg.getMessage());
       	}
       }
       /**
        * The table name is quoted and the username is bound, so this removes every row in that
        * table whose username equals user. If the table has no username column, the error is
        * printed.
        */
       public void deleteRowContact(String table,String user){
        	
        	try { 
        		myDataBase.execSQL("delete from "+ quoteIdentifier(table) + " WHERE username=?", new Object[] { user });
                System.out.println("Berhasil delete");
        	} catch (Exception yg){
        		System.out.println("Gagal delet  " + yg.getMessage());
        	}
       }
          
    /**
     * Wraps a name in double quotes and doubles any quote inside it, which is the SQL identifier
     * escape. For example, my"chat becomes "my""chat", and chat_12 becomes "chat_12".
     */
    private static String quoteIdentifier(String name) {
    	return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Runs the given SQL text unchanged on the per-user database, with no quoting applied. Errors
     * are printed and swallowed, including the error for a table that already exists when the
     * statement lacks IF NOT EXISTS.
     */
    public void CreateTable(String query){
    	try{
    		myDataBase.execSQL(query);
    	}catch(Exception er){
    		System.out.println("Errrorrr create Table " + er.getMessage());
    	}
    }

}
