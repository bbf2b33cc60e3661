package com.dorrotor.license;

import com.dorrotor.license.Acme.Crypto.f;
import com.dorrotor.license.Acme.Crypto.i;

import java.util.Date;
import java.util.GregorianCalendar;

/**

LicenseKey represents a license key that encodes a product name, a serial
number and an expiration date, and is checked with a digest and encrypted
with a secret.

The 13 bytes of a key are laid out as:
   35: product name, 7 characters of 5 bits each
   13: random serial number
   24: minutes since 31 December 1999, 00:00
   32: first 4 bytes of the digest of the first 9 bytes
  104: total bits

These bytes are then encrypted with the secret and converted into a printable
alphabet of 5 bits per character.

*/
public class LicenseKey {
	private String key = null;
	private String secret = null;
	private String product = null;
	private Date expiration = null;
	private int serial = -1;
	
	private final static String EMPTY = "";

	public LicenseKey( final String key, final String secret ) throws Exception {
		this.key = key;
		this.secret = secret;

		if ( isValid() ) {
			parse();
		}		
	}

	public LicenseKey() {
	}

	/**
	* create() is used to create a License key.
	*
	* @param productName	the product name to encode into the license key
	* @param secret			the secret ASCII string with which to encrypt the license key
	* @return				a valid LicenseKey with the product name and secret encoded into it, with the current time as its expiration
	*/
	public static LicenseKey create( final String productName, final String secret ) throws Exception {
		return createAt( productName, new Date(), secret );
	}

	/**
	* createAt() is used to create a License key.
	*
	* @param productName	the product name to encode into the license key
	* @param expiration		the product expiration date to encode into the license key
	* @param secret			the secret ASCII string with which to encrypt the license key
	* @return				a valid LicenseKey with the product name and secret encoded into it, expiring at the date specified
	*/
	public static LicenseKey createAt( final String productName, final Date expiration, final String secret ) throws Exception {
		byte[] unencryptedData = new byte[13];
		int unencryptedDataIndex = 0;

		// normalize product name
		String normalizedProductNameStr = productName.toUpperCase();
		byte[] normalizedProductName = normalizedProductNameStr.getBytes();

		// convert everything except spaces and A-Z to _
		int i = 0;
		while( i < normalizedProductNameStr.length() ) {
			if ( ( normalizedProductName[i] != ' ' ) &&
				 ( normalizedProductName[i] < 'A' || normalizedProductName[i] > 'Z' ) )
			{
					normalizedProductName[i] = '_';
			}

			i++;
		}

		normalizedProductNameStr = new String( normalizedProductName );

		if ( normalizedProductNameStr.length() < 7 ) {
			// pad productName to 7 characters
			int padding = 7 - normalizedProductNameStr.length();
			for ( int j = 0; j < padding; ++j ) {
				normalizedProductNameStr += " ";
			}
		}

		// pack productName into 5 bytes
		byte[] encodedProductNameBits =	new byte[5];
		packChars( normalizedProductNameStr, encodedProductNameBits, 7 );

		for ( int j = 0; j < encodedProductNameBits.length; ++j ) {
			unencryptedData[unencryptedDataIndex++] = encodedProductNameBits[j];
		}

		// random 13-bit serial, its top bits share the last byte of the product name
		int rand = (int) ( Math.random() * 100000 ) % (int) Math.pow( 2, 13 );
		unencryptedData[unencryptedDataIndex-1] |= ( ( rand & 0xFF00 ) >> 8 );
		unencryptedData[unencryptedDataIndex++] = (byte)( rand & 0x00FF ); 

		// stored in 24 bits
		int minutesSinceY2K = (int) ( ( expiration.getTime() - 
									    new GregorianCalendar( 2000, GregorianCalendar.JANUARY, 0, 0, 0, 0 ).getTime().getTime() ) 
									   / 1000 / 60 );

		for ( int b = 0; b < 3; ++b ) {
			unencryptedData[unencryptedDataIndex++] =
				(byte) ( ( minutesSinceY2K >> ( ( 2 - b ) * 8 ) ) );
		}


		//////////////////////////////////////////////////////////////////////////////////
		//
		// digest the first 9 bytes (product name, serial and expiration)
		//
		//////////////////////////////////////////////////////////////////////////////////

		i sha = new i();
		sha.d( unencryptedData, 0, 9 );

		// append the first 4 bytes of the digest
		for ( i = 0; i < 4; i++ ) {
			unencryptedData[unencryptedDataIndex++] = sha.d()[i];
		}

		// encrypt entire block

		byte[] encryptedData = new byte[13];

		f tea = new f( secret );
		tea.c( unencryptedData, 0, encryptedData, 0, 13 );

		return new LicenseKey( encodeKey( encryptedData ), secret );
	}

	/**
	* parse() is called after a LicenseKey has been deemed valid using isValid().  
	* This calculates product, serial and expiration.
	* @exception   IllegalArgumentException   the key is not valid for the secret or cannot be decoded
	* @exception   Exception the key cannot be decrypted
	*/
	private void parse() throws Exception {
		//
		// Check the key for validity before parsing, and throw an exception if the key is invalid
		//
		if ( !isValid() ) {
			throw new IllegalArgumentException( unscramble(EMPTY) + this.key + unscramble(EMPTY) );
		}

		byte[] encryptedData = decodeKey( key );
		byte[] data = new byte[13];
		f tea = new f( this.secret );
		tea.d(  encryptedData, 0, data, 0, 13 );

		int unencryptedDataIndex = 0;

		byte[] productname = new byte[5];
		for ( int i = 0; i < 5; ++i ) {
			productname[i] = data[unencryptedDataIndex++];
		}

		// drop the serial bits from the last byte
		productname[4] &= 0xE0;

		product = unpackChars( productname, 7 );

		// serial is the rest of byte 4, plus byte 5
		serial = ( ( (int) data[4] << 8 ) & 0x1FFF ) | ( (int) data[5] & 0xFF );
		unencryptedDataIndex++;

		// expiration
		int expirationMinutesSinceEpoch = 0;
		for ( int b = 0; b < 3; ++b ) {
			expirationMinutesSinceEpoch |=
				( ( (int) data[unencryptedDataIndex++] & 0xFF ) << ( ( 2 - b ) * 8 ) );
    	}

		expiration =
			new Date( new GregorianCalendar( 2000, GregorianCalendar.JANUARY, 0, 0, 0, 0 ).getTime().getTime() +
					  ( expirationMinutesSinceEpoch * 60L /* seconds */ * 1000L /* ms */ ) );
	}

	/**
	* Called before calling parse to make sure the secret key matches the secret key used to create the license key.
	* @exception   Exception the key cannot be decoded or decrypted
	*/
	public boolean isValid() throws Exception {
		byte[] data = new byte[13];
		byte[] encryptedData = decodeKey( key );
		f tea = new f( this.secret );
		tea.d( encryptedData, 0, data, 0, 13 );

		// digest stored in the last 4 bytes
		int digestInt = 0;
		for ( int i = 0; i < 4; ++i ) {
			digestInt |= ( ( (int) data[9+i] & 0xFF ) << ( ( 3 - i ) * 8 ) );
		}

		//
		// Construct a digest for the data and compare against the decoded digest
		//
		int digestInt2 = 0;

		i sha = new i();
		sha.d( data, 0, 9 );
		for ( int i = 0; i < 4; ++i ) {
			digestInt2 |= ( ( (int) sha.d()[i] & 0xFF ) << ( ( 3 - i ) * 8 ) );
		}

		return ( digestInt == digestInt2 );
	}


	/**
	* Called from create to pack the first l characters of s into g, 5 bits each.
	*/
	private static int packChars( String s, byte[] g, int l ) {
		int bitshift = 0;
		byte r = 0;

		byte b[] = s.getBytes();

		for ( int i = 0; i < l; ++i ) {
			if ( b[i] == ' ' ) {
				r = 0x1A;
			} else {
				r = (byte) ( b[i] - 'A' );
			}
			if ( ( bitshift % 8 ) <= 3 ) {
				g[bitshift / 8] |= r << ( 3 - ( bitshift % 8 ) );
			} else {
				// the character spills over into the next byte
				g[bitshift / 8] |= r >> ( bitshift % 8 - 3 );
				g[bitshift / 8 + 1] = (byte) ( r << ( 11 - ( bitshift % 8 ) ) );
			}
			bitshift += 5;
		}
		int rest = bitshift % 8;
		return rest;
	}

	/**
	* Unpacks l characters of 5 bits each from g.
	*/
	private static String unpackChars( byte[] g, int l ) {
		byte[] e = new byte[l];
		byte z = 0;
		int bitshift = 0;

		for ( int i = 0; i < e.length; ++i ) {
			z = 0;
			// get 3 or 5 bits
			if ( ( bitshift % 8 ) <= 3 ) {
				// get five bits
				z = (byte) ( ( ( 0xFF & g[bitshift / 8] ) >>> ( 3 - ( bitshift % 8 ) ) ) & 0x1F );
			} else {
				int mask1; // bits left in the first byte
				int mask2; // high bits of the second byte, shifted right

				mask1 = ( 0xFF ) >>> ( bitshift % 8 );

				int next = ( bitshift / 8 + 1 >= g.length ) ? 0 : ( 0xFF & g[bitshift / 8 + 1] );
				mask2 = ( next >>> ( 11 - ( bitshift % 8 ) ) );

				z = (byte) ( ( ( g[bitshift / 8] & mask1 ) << ( bitshift % 8 - 3 ) ) | mask2 );
			}
			e[i] = (byte) ( z + 'A' );
			if ( e[i] == '[' ) {
				e[i] = ' ';
			}
			bitshift += 5;
		}
		return new String( e );
	}


	public String toString() {
		return key;
	}

	public String getProduct() { return product; }
	public int getSerial() { return serial; }
	public Date getExpiration() { return expiration; }

    //
    // Converts bytes into characters of 5 bits each, 5 bytes become 8 characters
    //
	//	 80 bits -> 16 chars
	//	 128 bits -> 26 chars
	//
    private static String encodeKey( byte[] bytes ) {
		StringBuffer encodedBuffer = new StringBuffer( ( 8 * bytes.length + 4 ) / 5 );

		int val;
		int i = 0;

		while ( i < bytes.length ) {
			val = bytes[i++] & 0x000000FF;
			encodedBuffer.append( unscramble(EMPTY).charAt( val >> 3 ) );
			int carry = ( ( val & 0x07 ) << 2 );
			if ( i >= bytes.length ) {
				encodedBuffer.append( unscramble(EMPTY).charAt( carry ) );
				break;
			}
			val = bytes[i++] & 0xFF;
			encodedBuffer.append( unscramble(EMPTY).charAt( carry | ( val >> 6 ) ) );
			encodedBuffer.append( unscramble(EMPTY).charAt( ( val >> 1 ) & 0x1F ) );
			carry = ( ( val & 0x01 ) << 4 );
			if ( i >= bytes.length ) {
				encodedBuffer.append( unscramble(EMPTY).charAt( carry ) );
				break;
			}
			val = bytes[i++] & 0xFF;
			encodedBuffer.append( unscramble(EMPTY).charAt( carry | ( val >> 4 ) ) );
			carry = ( ( val & 0x0F ) << 1 );
			if ( i >= bytes.length ) {
				encodedBuffer.append( unscramble(EMPTY).charAt( carry ) );
				break;
			}
			val = bytes[i++] & 0xFF;
			encodedBuffer.append( unscramble(EMPTY).charAt( carry | ( val >> 7 ) ) );
			encodedBuffer.append( unscramble(EMPTY).charAt( ( val >> 2 ) & 0x1F ) );
			carry = ( ( val & 0x03 ) << 3 );
			if ( i >= bytes.length ) {
				encodedBuffer.append( unscramble(EMPTY).charAt( carry ) );
				break;
			}
			val = bytes[i++] & 0xFF;
			encodedBuffer.append( unscramble(EMPTY).charAt( carry | ( val >> 5 ) ) );
			encodedBuffer.append( unscramble(EMPTY).charAt( val & 0x1F ) );
		}
		return encodedBuffer.toString();		
	}
	
	private static byte[] decodeKey( String encodedString ) throws IllegalArgumentException {
		char c;
		int i = 0;
		int j = 0;

		byte[] bytes = null;

		// lengths that leave a partial character group cannot be decoded
		switch (encodedString.length() % 8) {
		case 1:
		case 3:
		case 6:
			throw new IllegalArgumentException( unscramble(EMPTY) );
		default:
			bytes = new byte[ encodedString.length() * 5 / 8 ];
			break;
		}

		while ( i < encodedString.length() ) {
			// first character
			c = encodedString.charAt( i++ );

			int decoded = c - 50;
			if ( decoded < 0 || decoded >= decodeTable.length ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			decoded = decodeTable[decoded];
			if ( decoded == -1 ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			byte A = (byte) ( decoded << 3 );

			// second character
			c = encodedString.charAt( i++ );

			decoded = c - 50;
			if ( decoded < 0 || decoded >= decodeTable.length ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			decoded = decodeTable[decoded];
			if ( decoded == -1 ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			bytes[j++] = (byte) ( A | ( decoded >> 2 ) );
			A = (byte) ( ( decoded & 3 ) << 6 );

			if ( i >= encodedString.length() ) {
				// leftover bits must be zero
				if ( A != 0 ) {
					throw new IllegalArgumentException( unscramble(EMPTY) );
				}

				return bytes;
			}

			// third character
			c = encodedString.charAt( i++ );

			decoded = c - 50;
			if ( decoded < 0 || decoded >= decodeTable.length ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			decoded = decodeTable[decoded];
			if ( decoded == -1 ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			A |= (byte) ( decoded << 1 );

			// fourth character
			c = encodedString.charAt( i++ );

			decoded = c - 50;
			if ( decoded < 0 || decoded >= decodeTable.length ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			decoded = decodeTable[decoded];
			if ( decoded == -1 ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			bytes[j++] = (byte) ( A | ( decoded >> 4 ) );
			A = (byte) ( ( decoded & 0x0F ) << 4 );

			if ( i >= encodedString.length() ) {
				// leftover bits must be zero
				if ( A != 0 ) {
					throw new IllegalArgumentException( unscramble(EMPTY) );
				}

				return bytes;
			}

			// fifth character
			c = encodedString.charAt( i++ );

			decoded = c - 50;
			if ( decoded < 0 || decoded >= decodeTable.length ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			decoded = decodeTable[decoded];
			if ( decoded == -1 ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			bytes[j++] = (byte) ( A | ( decoded >> 1 ) );
			A = (byte) ( ( decoded & 1 ) << 7 );

			if ( i >= encodedString.length() ) {
				// leftover bits must be zero
				if ( A != 0 ) {
					throw new IllegalArgumentException( unscramble(EMPTY) );
				}

				return bytes;
			}

			// sixth character
			c = encodedString.charAt( i++ );

			decoded = c - 50;
			if ( decoded < 0 || decoded >= decodeTable.length ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			decoded = decodeTable[decoded];
			if ( decoded == -1 ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			A |= (byte) ( decoded << 2 );

			// seventh character
			c = encodedString.charAt( i++ );

			decoded = c - 50;
			if ( decoded < 0 || decoded >= decodeTable.length ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			decoded = decodeTable[decoded];
			if ( decoded == -1 ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			bytes[j++] = (byte) ( A | ( decoded >> 3 ) );
			A = (byte) ( ( decoded & 7 ) << 5 );

			if ( i >= encodedString.length() ) {
				// leftover bits must be zero
				if ( A != 0 ) {
					throw new IllegalArgumentException( unscramble(EMPTY) );
				}

				return bytes;
			}

			// eighth character
			c = encodedString.charAt( i++ );

			decoded = c - 50;
			if ( decoded < 0 || decoded >= decodeTable.length ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			decoded = decodeTable[decoded];
			if ( decoded == -1 ) {
				throw new IllegalArgumentException( unscramble(EMPTY) );
			}

			bytes[j++] = (byte) ( A | decoded );
		}

		return bytes;
	}


	// 5-bit value of each character, indexed by the character minus '2'; -1 where not allowed
    private static final byte[] decodeTable = {
                                 //  2   3   4   5   6   7
                                 26, 27, 28, 29, 30, 31,
                                 //  8   9   :   ;   <   =   >   ?   @
                                 -1, -1, -1, -1, -1, -1, -1, -1, -1,
                                 //  A  B  C  D  E  F  G  H
                                  0,  1,  2,  3,  4,  5, 6, 7,
                                 //  I  J  K  L  M  N  O  P
                                  8,  9, 10, 11, 12, 13,14,15,
                                 //  Q  R  S  T  U  V  W  X
                                 16, 17, 18, 19, 20, 21,22,23,
                                 //  Y  Z
                                 24, 25,
                                 //  [  \  ]  ^  _  `
                                 -1, -1, -1, -1, -1, -1,
                                 //  a  b  c  d  e  f  g  h
                                  0,  1,  2,  3,  4,  5, 6, 7,
                                 //  i  j  k  l  m  n  o  p
                                  8,  9, 10, 11, 12, 13,14,15,
                                 //  q  r  s  t  u  v  w  x
                                 16, 17, 18, 19, 20, 21,22,23,
                                 //  y  z
                                 24, 25
    };

	private static String unscramble( String s ) {
		char[] retstr = ( s ).toCharArray();
		for ( int i = 0;i < retstr.length;i++ ) {
			retstr[i] ^= ( ( i % 5 == 0 ) ? 4 :
					( ( i % 5 == 1 ) ? 42 :
					( ( i % 5 == 2 ) ? 25 :
					( ( i % 5 == 3 ) ? 11 : 14 ) ) ) );
		}
		return new String( retstr );
	}
}
