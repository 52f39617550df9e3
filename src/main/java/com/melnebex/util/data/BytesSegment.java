/*
 * Describes a slice of a byte array by buffer, start and length, with equality and hashing over
 * the slice's bytes alone, so slices of different arrays with the same contents compare equal.
 */
package com.melnebex.util.data;

/**
 * This class represents a segment of a byte array
 *
 */
public class BytesSegment {
    public byte[] bytes;
    public int    start;
    public int    length;

    public BytesSegment() {
    }
    
    public BytesSegment( byte[] bytes, int start, int seglen ) {
        this.bytes  = bytes;
        this.start  = start;
        this.length = seglen;
    }

    public boolean equals( Object obj ) {
        if ( this == obj ) {
            return( true );
        }
        if ((obj instanceof BytesSegment)==false) {
            return( false );
        }
        BytesSegment segment = (BytesSegment)obj;
        {
            // Differing lengths settle inequality before any byte is read.
            int a = length;
            int b = segment.length;
            if ( a != b ) {
                return( false );
            }
        }
        byte[] buffa = bytes;
        byte[] buffb = segment.bytes;
        // If either buffer is null, the segments are equal only when both are, whatever their
        // starts.
        if ((buffa==null)||(buffb==null)) {
            return( buffa==buffb );
        }
        int si = start;
        int mi = segment.start;
        // Counts down so exactly length byte pairs are compared, each side walking forward from
        // its own start.
        for ( int ii = length;  ii -- != 0; ) {
            if ( buffa[si++] != buffb[mi++] ) {
                return( false );
            }
        }
        return( true );
    }
	
    public int hashCode() {
        int hsh = 0;
        
        int ii = start;
        byte[] buff = bytes;
        if ( buff != null ) {
            for ( int is = 0; is < length; is ++ ) {
                // A 31-based polynomial over just the slice bytes keeps equal segments at equal
                // hashes; a null buffer or zero length gives 0.
                hsh = 31 * hsh + buff[ ii ++ ];
            }
        }
        
        return( hsh );
    }
    
    public String toString() {
        int len = ( bytes == null ) ? 0 : bytes.length;
        String txt;
        if ((bytes==null)) {
           txt  = "null";
        } else if ((start<0)||(start>bytes.length)) {
           txt = "Bad start";
        } else if ((start + length) > bytes.length) {
           txt = "Bad length";
        } else {
           txt = new String( bytes, start, length );
        }
        StringBuffer disp = new StringBuffer();
        disp.append( "start=" ).append( start );
        disp.append( " seglen=" ).append( length );
        disp.append( " length=" ).append( len );
        disp.append( " bytes=" ).append( txt );
        
        return( disp.toString());
    }
   
}
