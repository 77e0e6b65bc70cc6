/*
 * addURI splits the authority and path into a segment array and keeps it in a list that runs
 * parallel to the codes list. match builds the same kind of segment list from a Uri's authority
 * and path segments. It returns the code of the first pattern that fits, or the noMatch value.
 * Both methods lock the matcher, so patterns can be added while other threads are matching.
 */
package com.application.android.core.support;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches content URIs against patterns of path segments. "#" matches one segment of digits,
 * "*" any one segment, and a last "**" one or more remaining segments. Patterns are tried in the
 * order they were added; adding the same pattern again replaces its code.
 */
public class UriMatcher {

	private final int noMatch;
	private final List<String[]> patterns = new ArrayList<String[]>();
	private final List<Integer> codes = new ArrayList<Integer>();

	public UriMatcher( int noMatch ){
		this.noMatch = noMatch;
	}

	public synchronized void addURI( String authority, String path, int code ){
		// Authority "auth" and path "spaces/#/files" give the pattern auth, spaces, #, files.
		String[] pattern = ( authority + "/" + path ).split( "/" );
		for ( int i = 0; i < patterns.size(); i++ ){
			if ( java.util.Arrays.equals( patterns.get( i ), pattern ) ){
				codes.set( i, code );
				return;
			}
		}
		patterns.add( pattern );
		codes.add( code );
	}

	public synchronized int match( Uri uri ){
		List<String> segments = new ArrayList<String>();
		segments.add( uri.getAuthority() );
		segments.addAll( uri.getPathSegments() );
		for ( int i = 0; i < patterns.size(); i++ ){
			if ( matches( patterns.get( i ), segments ) ){
				return codes.get( i );
			}
		}
		return noMatch;
	}

	private static boolean matches( String[] pattern, List<String> segments ){
		for ( int i = 0; i < pattern.length; i++ ){
			// A "**" anywhere but last is compared as a literal segment. The pattern auth, files,
			// ** needs more than two segments, so auth/files/3 and auth/files/3/versions match but
			// auth/files does not.
			if ( pattern[ i ].equals( "**" ) && i == pattern.length - 1 ){
				return segments.size() > i;
			}
			if ( i >= segments.size() ){
				return false;
			}
			String segment = segments.get( i );
			boolean ok = pattern[ i ].equals( "#" ) ? segment.matches( "[0-9]+" )
					: pattern[ i ].equals( "*" ) || pattern[ i ].equals( segment );
			if ( !ok ){
				return false;
			}
		}
		// Without a trailing "**" the lengths must be equal, so auth/spaces/5 does not match the
		// pattern auth/spaces/#/files.
		return pattern.length == segments.size();
	}
}
