/*
 * A read-only content provider whose queries are answered by native methods that fill in-memory
 * cursors. onCreate builds the authority and the URI table from a string resource, writes VERSION
 * and DISTRIBUTOR files into the app's files directory, loads the native library and starts the
 * kernel. query then wraps each request in a QueryCursorWrapper, which matches the URI, calls the
 * matching native fill method and runs it again on requery. getType maps the same URI codes to
 * MIME types, while insert, update and delete throw.
 */
package com.application.android.core;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.application.android.core.database.MatrixCursorWrapper;
import com.application.android.core.provider.Addresses;
import com.application.android.core.provider.Comments;
import com.application.android.core.provider.FileVersions;
import com.application.android.core.provider.Files;
import com.application.android.core.provider.Invitations;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.KernelService;
import com.application.android.core.support.UriMatcher;
import com.application.android.core.utils.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DataProvider extends ContentProvider {

	public static final int TRUE  = 1;
	public static final int FALSE = 0;
	
	private final String LOG_TAG = getClass().getSimpleName();

	//	URIs
	private static final int URI_SPACES 			= 0;
	private static final int URI_SPACES_ID 			= 1;
	private static final int URI_SPACES_FILES		= 2;
	private static final int URI_SPACES_PATH 		= 3;
	private static final int URI_SPACES_USERS		= 4;
	private static final int URI_SPACES_USERS_ID	= 5;
	private static final int URI_SPACE_ARCHIVE 		= 6;
	private static final int URI_USER_ADDRESSES		= 7;
	private static final int URI_USER_ADDRESSES_ID	= 8;
	private static final int URI_INVITATIONS		= 9;
	private static final int URI_INVITATIONS_ID		= 10;
	private static final int URI_FILES_ID			= 11;
	private static final int URI_FILES_VERSIONS		= 12;
	private static final int URI_FILES_VERSIONS_LATEST = 13;
	private static final int URI_VERSIONS_ID		= 14;
	private static final int URI_VERSIONS_COMMENTS	= 15;
	
	/**
	 * initUris replaces this with the content_provider string resource. Code that reads it,
	 * AUTHORITY_URI or any CONTENT_URI field before onCreate runs sees the initial value.
	 */
	public static String AUTHORITY = "none";
	public static Uri AUTHORITY_URI = Uri.parse( "content://" + AUTHORITY );
	/**
	 * Static and shared by every instance. It returns -1 for no match, and both getType and
	 * executeQuery switch on the codes registered here.
	 */
	private static final UriMatcher matcherURI= new UriMatcher( -1 );
	
	/**
	 * Sets the static CONTENT_URI of each contract class and registers every path pattern. This
	 * must happen before any query, since executeQuery throws for a URI it cannot match.
	 */
	private void initUris( Context context ){
		// Verfügbare URLs des Content-Providers
		AUTHORITY = context.getString( R.string.content_provider );
		AUTHORITY_URI = Uri.parse( "content://" + AUTHORITY );
		Spaces.CONTENT_URI = Uri.parse( "content://" + AUTHORITY + "/spaces" );
		Addresses.CONTENT_URI = Uri.parse( "content://" + AUTHORITY + "/addresses" );
		Comments.CONTENT_URI = Uri.parse( "content://" + AUTHORITY + "/comments" );
		Files.CONTENT_URI = Uri.parse( "content://" + AUTHORITY + "/files" );
		FileVersions.CONTENT_URI = Uri.parse( "content://" + AUTHORITY + "/versions" );
		
		Invitations.CONTENT_URI = Uri.parse( "content://" + AUTHORITY + "/invitations" );
		
		// executeQuery parses the segments at positions 1 and 3 with Long.valueOf, so in these
		// patterns those positions must stay the id segments.
		matcherURI.addURI( AUTHORITY, "spaces", 				URI_SPACES 				);
		matcherURI.addURI( AUTHORITY, "spaces/#", 				URI_SPACES_ID 			);
		matcherURI.addURI( AUTHORITY, "spaces/#/files", 		URI_SPACES_FILES 		);
		matcherURI.addURI( AUTHORITY, "spaces/#/files/**",		URI_SPACES_PATH 		);
		matcherURI.addURI( AUTHORITY, "spaces/#/users", 		URI_SPACES_USERS 		);
		matcherURI.addURI( AUTHORITY, "spaces/#/users/#", 		URI_SPACES_USERS_ID	 	);
		matcherURI.addURI( AUTHORITY, "spaces/archive", 		URI_SPACE_ARCHIVE 		);
		matcherURI.addURI( AUTHORITY, "spaces/#/addresses", 	URI_USER_ADDRESSES 		);
		matcherURI.addURI( AUTHORITY, "spaces/#/addresses/#", 	URI_USER_ADDRESSES_ID	);
		matcherURI.addURI( AUTHORITY, "invitations", 			URI_INVITATIONS 		);
		matcherURI.addURI( AUTHORITY, "invitations/#", 			URI_INVITATIONS_ID 		);
		matcherURI.addURI( AUTHORITY, "files/#", 				URI_FILES_ID			);
		matcherURI.addURI( AUTHORITY, "files/#/versions", 		URI_FILES_VERSIONS		);
		matcherURI.addURI( AUTHORITY, "files/#/versions/latest",URI_FILES_VERSIONS_LATEST);
		matcherURI.addURI( AUTHORITY, "versions/#", 			URI_VERSIONS_ID			);
		matcherURI.addURI( AUTHORITY, "versions/#/comments", 	URI_VERSIONS_COMMENTS	);
		
	}
	
	@Override
	public boolean onCreate() {
		Context context = getContext();
		
		initUris( context );
		
		// Any failure here, such as an unknown package or an I/O error, is only logged, so the
		// provider still starts.
		try {
			
			// Lese Versions-Informationen aus und lege eine Datei mit der Versions-
			// nummer ab.
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo( context.getPackageName(), 0 );
			if ( packageInfo != null ){
				File versionFile = new File( context.getFilesDir(), "VERSION" );
				// FileWriter overwrites an earlier VERSION file, and the finally block closes it
				// even if write throws.
				FileWriter outputWriter = new FileWriter( versionFile );
				try {
					outputWriter.write( packageInfo.versionName );
				} finally {
					outputWriter.close();
				}
			}
		} catch (Exception e) {
			Log.e( LOG_TAG, "Error writing VERSION file!", e );
		}
		
		// A missing DISTRIBUTOR asset is logged and start-up continues. The copy closes both streams.
		try {
			InputStream inputStream = context.getAssets().open( "DISTRIBUTOR" );
			File distributorFile = new File( context.getFilesDir(), "DISTRIBUTOR" );
			FileUtils.copyInputStreamToFile( inputStream, distributorFile );
		} catch (Exception e) {
			Log.e( LOG_TAG, "Error writing DISTRIBUTOR file!", e );
		}

		// Loads the library behind the native fill methods, so none of them may be called before
		// onCreate reaches this point.
		System.loadLibrary( "application" );

		// initKernel comes first, with the event handler class, then the two limits, and
		// startUpKernel last, so the limits are in place before start-up.
		KernelService.initKernel( context, EventHandler.class );
		KernelService.setMaxWorkingSetSize( KernelService.WORKING_SET_SIZE );
		KernelService.setMaxCachePercentage( KernelService.CACHE_PERCENTAGE );
		KernelService.startUpKernel();
		
		// Returns true even when writing VERSION or DISTRIBUTOR failed.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String mime = null;

		// A URI that matches no pattern falls through every case and yields null.
		switch ( matcherURI.match( uri ) ) {
			case URI_SPACES: 			 	mime = "vnd.android.cursor.dir/vnd.application.spaces"; 	 break;
			case URI_SPACES_ID: 		 	mime = "vnd.android.cursor.item/vnd.application.spaces"; break;
			case URI_SPACES_FILES: 		 	mime = "vnd.android.cursor.dir/vnd.brarevex.file"; 		 break;
			case URI_SPACES_PATH: 		 	mime = "vnd.android.cursor.dir/vnd.brarevex.file"; 		 break;
			case URI_SPACES_USERS:		 	mime = "vnd.android.cursor.dir/vnd.application.users"; 		 break;
			case URI_SPACES_USERS_ID:	 	mime = "vnd.android.cursor.item/vnd.application.users";  break;
			case URI_SPACE_ARCHIVE: 	 	mime = "vnd.android.cursor.dir/vnd.application.spaces"; 	 break;
			case URI_USER_ADDRESSES:	 	mime = "vnd.android.cursor.dir/vnd.application.addresses"; 	 break;
			case URI_USER_ADDRESSES_ID: 	mime = "vnd.android.cursor.item/vnd.application.addresses"; break;
			case URI_INVITATIONS:  		 	mime = "vnd.android.cursor.dir/vnd.application.invitations"; break;
			case URI_INVITATIONS_ID: 	 	mime = "vnd.android.cursor.item/vnd.application.invitations"; break;
			case URI_FILES_ID: 			 	mime = "vnd.android.cursor.item/vnd.brarevex.file"; break;
			case URI_FILES_VERSIONS:	 	mime = "vnd.android.cursor.dir/vnd.application.version"; break;
			case URI_FILES_VERSIONS_LATEST:	mime = "vnd.android.cursor.item/vnd.application.version"; break;
			case URI_VERSIONS_ID:			mime = "vnd.android.cursor.item/vnd.application.version"; break;
			case URI_VERSIONS_COMMENTS: 	mime = "vnd.android.cursor.dir/vnd.application.comments"; break;
		}
		
		return mime;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The provider is read-only: delete, insert and update all throw
		// UnsupportedOperationException.
		throw new UnsupportedOperationException( "Not implemented" );
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException( "Not implemented" );
	}
	
	@Override
	public Cursor query( Uri uri, String[] projection, String selection, 
								    String[] selectionArgs, String sortOrder) {

		ContentResolver contentResolver = getContext().getContentResolver();
		
		// The wrapper runs the query in its constructor. An unknown URI or a non-numeric id
		// therefore throws from this call.
		QueryCursorWrapper cursor = new QueryCursorWrapper( uri, projection, selection, selectionArgs, sortOrder );
		// Lets a notifyChange on this URI reach observers of the returned cursor.
		cursor.setNotificationUri( contentResolver, uri );
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException( "Not implemented" );
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		// Delegates to ContentProvider, whose default implementation throws FileNotFoundException.
		return super.openFile(uri, mode);
	}

	/**
	 * Implemented in the native library loaded in onCreate. Each fill method receives a
	 * MatrixCursor built with the caller's projection, and the static ones can be called without a
	 * provider instance.
	 */
	public static native void fillFileById( MatrixCursor cursor, long fileId );
	
	private native void fillFileVersionById( MatrixCursor cursor, long versionId );
	
	private native void fillFileVersionList( MatrixCursor cursor, long fileId, boolean latestOnly );
	
	private native void fillFileVersionCommentList( MatrixCursor cursor, long versionId );
	
	public static native void fillSpaceList( MatrixCursor cursor, String filter, int maxItems );

	public static native void fillSpaceById( MatrixCursor cursor, long spaceId );

	public static native void fillSpaceFileList( MatrixCursor cursor, long spaceId, String path, 
			String folderName, String filter, int maxItems );
	
	public static native void fillSpaceUserList( MatrixCursor cursor, long spaceId );
	
	private native void fillSpaceUserById( MatrixCursor cursor, long spaceId, long userId );
	
	private native void fillSpaceArchive( MatrixCursor cursor, String filter );
	
	private native void fillUserAddressList( MatrixCursor cursor, long userId );
	
	private native void fillInvitationList( MatrixCursor cursor, String filter );
	
	private native void fillInvitationById( MatrixCursor cursor, long invitationId );
	
	/**
	 * Keeps the query arguments so its data can be rebuilt. On construction and on every requery
	 * it fills a new MatrixCursor and swaps it in with changeCursor.
	 */
	private class QueryCursorWrapper extends MatrixCursorWrapper { 

		private String[] projection;
		private String selection;
		private String[] selectionArgs;
		private String sortOrder;
		private Uri uri;
		
		public QueryCursorWrapper( Uri uri, String[] projection, String selection, 
									String[] selectionArgs, String sortOrder ) {
			super();
			this.projection = projection;
			this.selection = selection;
			this.selectionArgs = selectionArgs;
			this.sortOrder = sortOrder;
			this.uri = uri;
			
			// Executes the query.
			executeQuery();
		}

		/**
		 * Refilling first means super.requery works on the cursor that was just swapped in.
		 */
		@Override
		public boolean requery() {
			// Executes the query.
			executeQuery();
			
			// Read the new data.
			return super.requery();
		}

		/**
		 * Executes the query and caches the result, until the next
		 * modification takes place.
		 */
		private void executeQuery(){
			
			// The columns are exactly the caller's projection, and the native fill methods write
			// into this cursor.
			MatrixCursor cashedCursor = new MatrixCursor( projection );
			List<String> pathSegments = uri.getPathSegments();
			
			long timeBefore;
			long timeAfter;
			timeBefore = System.currentTimeMillis();
			
			switch ( matcherURI.match( uri ) ) {
				
				case URI_SPACES: {
					// selectionArgs[0] is the filter, null when absent, and selectionArgs[1] is
					// the item limit, 1 when absent. No case reads selection or sortOrder.
					fillSpaceList( cashedCursor, getSelectionString( 0, null ), 
													getSelectionInt( 1, 1 ) );
					break;
				}
				
				case URI_SPACES_ID: {
					fillSpaceById( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ) );
					break;
				}
				
				case URI_SPACES_FILES: {
					// The space root is requested with an empty path and the folder name /.
					fillSpaceFileList( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ), "", "/", 
									getSelectionString( 0, null ), getSelectionInt( 1, 1 ) );
					break;
				}
				
				case URI_SPACES_PATH: {
					
					// Joins the segments between index 3 and size-1 with / and passes the last
					// segment as the folder name. For spaces/7/files/a/b the space id is 7 and the
					// folder name is b.
					String path = TextUtils.concat( pathSegments, 3, pathSegments.size() - 1, "/" );
					fillSpaceFileList( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ), path, 
							pathSegments.get(pathSegments.size()-1), getSelectionString( 0, null ), getSelectionInt( 1, 1 ) );
					break;
					
				}
				
				case URI_SPACES_USERS: {
					fillSpaceUserList( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ) );
					break;
				}
				
				case URI_SPACES_USERS_ID: {
					// Segment 1 is the space id and segment 3 is the user id, as in
					// spaces/7/users/42.
					fillSpaceUserById( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ), Long.valueOf( pathSegments.get( 3 ) ) );
					break;
				}
				
				case URI_SPACE_ARCHIVE: {
					fillSpaceArchive( cashedCursor, getSelectionString( 0, null ) );
					break;
				}
				
				case URI_USER_ADDRESSES: {
					fillUserAddressList( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ) );
					break;
				}
				
				case URI_USER_ADDRESSES_ID: {
					// The kernel fills whole lists only: the row of this address id is taken from it.
					MatrixCursor addresses = new MatrixCursor( projection );
					fillUserAddressList( addresses, Long.valueOf( pathSegments.get( 1 ) ) );
					while ( addresses.moveToNext() ){
						// Ids are compared as strings, so 007 in the URI does not match a row
						// whose _id reads 7. Every row with an equal _id is copied.
						if ( pathSegments.get( 3 ).equals( addresses.getString( addresses.getColumnIndexOrThrow( "_id" ) ) ) ){
							MatrixCursor.RowBuilder row = cashedCursor.newRow();
							// Copies by column position. This lines up because both cursors were
							// built from the same projection.
							for ( int i = 0; i < projection.length; i++ ) row.add( addresses.getString( i ) );
						}
					}
					break;
				}
				
				case URI_INVITATIONS: {
					fillInvitationList( cashedCursor, getSelectionString( 0, null ) );
					break;
				}
				
				case URI_INVITATIONS_ID: {
					fillInvitationById( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ) );
					break;
				}
				
				case URI_FILES_ID: {
					fillFileById( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ) );
					break;
				}
				
				case URI_FILES_VERSIONS: {
					fillFileVersionList( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ), false );
					break;
				}
				
				case URI_FILES_VERSIONS_LATEST: {
					fillFileVersionList( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ), true );
					break;
				}
				
				case URI_VERSIONS_ID: {
					fillFileVersionById( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ) );
					break;
				}
				
				case URI_VERSIONS_COMMENTS: {
					fillFileVersionCommentList( cashedCursor, Long.valueOf( pathSegments.get( 1 ) ) );
					break;
				}
				
				default: {
					// Thrown from the constructor or from requery before changeCursor runs, so the
					// previous data stays in place.
					throw new IllegalArgumentException( "Unkown URI: '" + uri.toString() + "'" );
				}
				
			}
			
			ContentResolver contentResolver = getContext().getContentResolver();
			// The inner cursor is registered for change notifications on the same URI as the
			// wrapper.
			cashedCursor.setNotificationUri( contentResolver, uri );
			changeCursor( cashedCursor );
			
			timeAfter = System.currentTimeMillis();
			
		}

		/**
		 * Parses selectionArgs[position]: a null or too-short array yields defaultValue, while a
		 * non-numeric entry throws NumberFormatException.
		 */
		private int getSelectionInt( int position, int defaultValue ){
			int value = defaultValue;
			if ( selectionArgs != null && position < selectionArgs.length ){
				value = Integer.parseInt( selectionArgs[ position ] );
			}
			return value;
		}
		
		/**
		 * Same bounds check as getSelectionInt, but returns the raw string, so a present null
		 * entry is returned as null.
		 */
		private String getSelectionString( int position, String defaultValue ){
			String value = defaultValue;
			if ( selectionArgs != null && position < selectionArgs.length ){
				value = selectionArgs[ position ];
			}
			return value;
		}
		
	}
	
}
