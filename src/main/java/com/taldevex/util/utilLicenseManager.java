/*
 * Loads a key=value license from a given file or a searched location, checks its product name and
 * signature, and may fix an expiry date and rewrite the file. validate runs the steps in order.
 * loadLicense fills the caller's Properties, and checkProduct compares the product key. The
 * signature is then recomputed from canonicalContent as two chained MD5 hex digests. Finally
 * applyExpiration may turn a relative day count into a date, re-sign and save the file. The single
 * shared instance keeps licensePath between validate, locateLicense and saveLicense; validate is
 * synchronized, so one run sets and uses it at a time.
 */
package com.taldevex.util;

import com.taldevex.file.filePrivilegedAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

public final class utilLicenseManager {
	private static utilLicenseManager instance = null;
	/**
	 * Set by validate, replaced by locateLicense when a search finds the license, and read by
	 * saveLicense as the file to overwrite.
	 */
	String licensePath = null;

	/**
	 * synchronized so that two threads calling it first cannot create two instances.
	 */
	public static synchronized utilLicenseManager getLicenseManager() {
		if (instance == null) {
			instance = new utilLicenseManager();
		}
		return instance;
	}

	/**
	 * Returns 0 (OK), 1 (NOT_FOUND), 2 (CORRUPTED) or 3 (INCORRECT_PRODUCT). pro keeps whatever
	 * was loaded even when a failure code is returned.
	 */
	public synchronized int validate(String licenseFile, String productName,
			Properties pro) {
		int result = LICENSE_OK;
		licensePath = licenseFile;
		result = loadLicense(licenseFile, productName, pro);
		if (result == LICENSE_NOT_FOUND) {
			return result;
		}

		result = checkProduct(productName, pro);
		if (result == LICENSE_INCORRECT_PRODUCT) {
			return result;
		}

		StringBuffer sbFirstPass = new StringBuffer();

		// The expected signature is D1 followed by MD5(D1), where D1 is the 32-character hex
		// digest of the canonical content. Reusing md5 works because digest resets it.
		String content = canonicalContent(pro);
		utilCryptoMD5 md5 = new utilCryptoMD5();
		try {
			byte[] content8 = content.getBytes("UTF8");
			md5.update(content8, 0, content8.length);
			String digest = md5.digest();
		   
			sbFirstPass.append(digest);

			byte[] sbFirstByte = digest.getBytes("UTF8");
			md5.update(sbFirstByte, 0, sbFirstByte.length);
			sbFirstPass.append(md5.digest());
		} catch (UnsupportedEncodingException uex) {
			result = LICENSE_CORRUPTED;
			return result;
		}

		// A license with no signature key gives null, which never equals the computed string, so
		// it is reported corrupted.
		String signature = pro.getProperty("signature");

		if (!sbFirstPass.toString().equals(signature)) {
			result = LICENSE_CORRUPTED;
			return result;
		}

		// A failed write while re-signing is reported as NOT_FOUND, and pro may already hold the
		// new expiration. A non-numeric autoexpire throws NumberFormatException, which is not
		// caught here.
		try {
			applyExpiration(pro);
		} catch (IOException exio) {
			result = LICENSE_NOT_FOUND;
		}
		
		return result;
	}

	/*
	* Sample main demonstrating the use of the license manager
	*
	* need to pass two parameters
	* 1) file path of the license file, "null" if not needed
	* 2) product Name should match what is in the file
	*
	*/

	public static void main(String args[]) {
		int result;
		Properties pro = new Properties();
		result = getLicenseManager().validate(args[0], args[1], pro);
		// LICENSE_INCORRECT_PRODUCT has no branch below, so that result prints nothing.
		if (result == utilLicenseManager.LICENSE_OK) {
			System.out.println("The product Name is: "
					+ pro.getProperty("product"));
			System.out.println("The auto expire is: "
					+ pro.getProperty("autoexpire"));
			System.out.println("The expiration  is: "
					+ pro.getProperty("expiration"));
			System.out.println("The database size is: "
					+ pro.getProperty("database_size"));
			System.out
					.println("The licensee is: " + pro.getProperty("licensee"));
			System.out.println("The version is: " + pro.getProperty("version"));
			System.out.println("The connections is: "
					+ pro.getProperty("connections"));
			System.out.println("The spokes is: " + pro.getProperty("spokes"));
			System.out.println("The encryption is: "
					+ pro.getProperty("encryption"));

		} else if (result == utilLicenseManager.LICENSE_NOT_FOUND) {
			System.out.println("License file could not be located");
		} else if (result == utilLicenseManager.LICENSE_CORRUPTED) {
			System.out.println("License file is corrupted");
		}
	}

	/**
	 * Case-insensitive comparison; a license without a product key gives null and is rejected.
	 * productName must not be null.
	 */
	private int checkProduct(String productName, Properties pro) {
		int result = LICENSE_OK;
		String sr = pro.getProperty("product");
		if (!productName.equalsIgnoreCase(sr)) {
			result = LICENSE_INCORRECT_PRODUCT;
		}
		return result;
	}

	/**
	 * Only the exact string "-1" counts as non-expiring. setExpiration writes that value once a
	 * date is fixed, so a relative expiry is converted only on the first validation.
	 */
	private boolean isNonExpiring(Properties pro) {
		boolean result = false;
		String ver = pro.getProperty("autoexpire");
		if ((ver != null) && ver.equals("-1")) {
			result = true;
		}
		return result;
	}

	/**
	 * For autoexpire "30", expiration becomes today plus 30 days and autoexpire becomes "-1", then
	 * the file is re-signed and rewritten. With no autoexpire key, nothing changes.
	 */
	private void applyExpiration(Properties pro) throws IOException {
		if (isNonExpiring(pro))
			return;

		String version = computeExpirationDate(pro);
		if (version != null) {
			setExpiration(version, pro);
			signProperties(pro);
		}
	}

	/**
	 * When the license came from a classpath resource, licensePath is just the resource file name,
	 * so the write goes to that name relative to the working directory.
	 */
	private void saveLicense(Properties pro) throws IOException {
		FileOutputStream fro = filePrivilegedAccess
				.createOutputStream(new File(licensePath));
		writeProperties(fro, pro);
	}

	/**
	 * Lines are written in sorted key order as plain key=value text, without the escaping that
	 * Properties.store would add; closing the writer also closes the stream.
	 */
	private void writeProperties(FileOutputStream fro, Properties pro)
			throws IOException {
		PrintWriter pw = new PrintWriter(fro);
		Object[] keys = sort(pro);
		for (int i = 0; i < keys.length; i++) {
			StringBuffer lstr = new StringBuffer();
			String key = (String) keys[i];
			String value = pro.getProperty(key);
			lstr.append(key);
			lstr.append("=");
			lstr.append(value);
			pw.println(lstr.toString());
			pw.flush();
		}
		pw.close();
	}

	/**
	 * Must build the same two-pass digest that validate checks, or a rewritten license would fail
	 * its next validation.
	 */
	private void signProperties(Properties pro) throws IOException {
		// first pass of MD5 digest
		String content = canonicalContent(pro);

		StringBuffer sb = new StringBuffer();
		// md5 the input
		utilCryptoMD5 md5 = new utilCryptoMD5();
		try {
			byte[] content8 = content.getBytes("UTF8");
			md5.update(content8, 0, content8.length);
			String digest = md5.digest();

			sb.append(digest);

			byte[] sbFirstByte = digest.getBytes("UTF8");
			md5.update(sbFirstByte, 0, sbFirstByte.length);
			sb.append(md5.digest());
		} catch (UnsupportedEncodingException uex) {
			throw new IOException(uex.getMessage());
		}
		// canonicalContent skips this key, so the old signature never feeds into the new one.
		pro.put("signature", sb.toString());
		saveLicense(pro);
	}

	private void setExpiration(String version, Properties pro) {
		pro.put("autoexpire", "-1");
		pro.put("expiration", version);
	}

	/**
	 * Uses the default time zone, so the computed date depends on the machine's zone setting.
	 */
	private Calendar currentCalendar() {
		TimeZone tz1 = TimeZone.getDefault();
		Calendar cal1 = new GregorianCalendar(tz1);
		Date d1 = new Date();
		cal1.setTime(d1);
		return cal1;
	}

	/**
	 * Adds autoexpire days to today and formats the result as year-MM-dd. Calendar.MONTH is
	 * zero-based, hence the + 1. Day 5 of the third month gives "-03-05" after the year. A
	 * negative count moves the date back, but "-1" itself never gets here because applyExpiration
	 * returns first.
	 */
	private String computeExpirationDate(Properties pro) {
		String version = null;
		String ver = pro.getProperty("autoexpire");
		if (ver != null) {
			// set the date to current date plus ver days
			Calendar cal1 = currentCalendar();

			cal1.add(Calendar.DATE, Integer.parseInt(ver));

			int fullyear = cal1.get(Calendar.YEAR);
			int month = cal1.get(Calendar.MONTH) + 1;
			int day = cal1.get(Calendar.DAY_OF_MONTH);
			String year = Integer.toString(fullyear);
			String newMonth = Integer.toString(month);
			String newDay = Integer.toString(day);

			if (newMonth.length() == 1) {
				newMonth = "0" + newMonth;
			}
			if (newDay.length() == 1) {
				newDay = "0" + newDay;
			}
			version = year + "-" + newMonth + "-" + newDay;
		}
		return version;
	}

	private int loadLicense(String licenseFile, String productName,
			Properties pro) {
		int result = LICENSE_OK;
		// A null path or the text "null" in any case starts a search; any other value is opened
		// directly as a file.
		if (licenseFile == null || licenseFile.equalsIgnoreCase("null")) {
			try {
				URL url = locateLicense(productName);

				if (url == null) {
					return LICENSE_NOT_FOUND;
				}

				try {
					pro.load(url.openStream());
				} catch (IOException exio2) {
					result = LICENSE_NOT_FOUND;
				}
			} catch (IOException exio1) {
				result = LICENSE_NOT_FOUND;
			}
		} else {
			File fro = new File(licenseFile);
			try {
				pro.load(filePrivilegedAccess
						.createInputStream(new File(licenseFile)));
			} catch (IOException ioex) {
				result = LICENSE_NOT_FOUND;
			}
		}
		return result;
	}

	// Locate the license file by checking the following locations:
	// 1.Current directory, plain then OEM license file.
	// 2.The "pointbase" directory at the file system root.
	// 3.Java resources(classpath)
	private URL locateLicense(String productName) throws IOException {        
        File licenseFile = null;
        URL url = null;
        String home = File.separator + ("PointBase").toLowerCase();

        //Embedded
        if (productName.equalsIgnoreCase("Pointbase_Embedded")) {
            File embeddedlicenseFile = new File("pbembedded.lic");
            if (filePrivilegedAccess.exists(embeddedlicenseFile)) {
                licenseFile = embeddedlicenseFile;
            } else {
                File oemembeddedLicenseFile = new File("pbembedded_OEM.lic");
                if (filePrivilegedAccess.exists(oemembeddedLicenseFile)) {
                    licenseFile = oemembeddedLicenseFile;
                } else {
                    embeddedlicenseFile = new File(home, "pbembedded.lic");
                    if (filePrivilegedAccess.exists(embeddedlicenseFile)) {
                        licenseFile = embeddedlicenseFile;
                    } else {
                        oemembeddedLicenseFile = new File(home, "pbembedded_OEM.lic");
                        if (filePrivilegedAccess.exists(oemembeddedLicenseFile)) {
                            licenseFile = oemembeddedLicenseFile;
                        } else {
                            licensePath = "pbembedded.lic";
                            url = getClass().getResource("/pbembedded.lic");
                            if (url == null) {
                                licensePath = "pbembedded_OEM.lic";
                                url = getClass().getResource("/pbembedded_OEM.lic");
                            }
                        }
                    }
                }
            }
        }
        //Micro
        else if (productName.equalsIgnoreCase("Pointbase_Micro")) {
            File microLicenseFile = new File("pbmic.lic");
            if (filePrivilegedAccess.exists(microLicenseFile)) {
                licenseFile = microLicenseFile;
            } else {
                File oemMicroLicenseFile = new File("pbmic_OEM.lic");
                if (filePrivilegedAccess.exists(oemMicroLicenseFile)) {
                    licenseFile = oemMicroLicenseFile;
                } else {
                    microLicenseFile = new File(home, "pbmic.lic");
                    if (filePrivilegedAccess.exists(microLicenseFile)) {
                        licenseFile = microLicenseFile;
                    } else {
                        oemMicroLicenseFile = new File(home, "pbmic_OEM.lic");
                        if (filePrivilegedAccess.exists(oemMicroLicenseFile)) {
                            licenseFile = oemMicroLicenseFile;
                        } else {
                            licensePath = "pbmic.lic";
                            url = getClass().getResource("/pbmic.lic");
                            if (url == null) {
                                licensePath = "pbmic_OEM.lic";
                                url = getClass().getResource("/pbmic_OEM.lic");
                            }
                        }
                    }
                }
            }
        }
        //Unisync
        else if (productName.equalsIgnoreCase("Pointbase_Unisync")) {
            File unisyncLicenseFile = new File("pbunisync.lic");
            if (filePrivilegedAccess.exists(unisyncLicenseFile)) {
                licenseFile = unisyncLicenseFile;
            } else {
                File oemUnisyncLicenseFile = new File("pbunisync_OEM.lic");
                if (filePrivilegedAccess.exists(oemUnisyncLicenseFile)) {
                    licenseFile = oemUnisyncLicenseFile;
                } else {
                    unisyncLicenseFile = new File(home, "pbunisync.lic");
                    if (filePrivilegedAccess.exists(unisyncLicenseFile)) {
                        licenseFile = unisyncLicenseFile;
                    } else {
                        oemUnisyncLicenseFile = new File(home, "pbunisync_OEM.lic");
                        if (filePrivilegedAccess.exists(oemUnisyncLicenseFile)) {
                            licenseFile = oemUnisyncLicenseFile;
                        } else {
                            licensePath = "pbunisync.lic";
                            url = getClass().getResource("/pbunisync.lic");
                            if (url == null) {
                                licensePath = "pbunisync_OEM.lic";
                                url = getClass().getResource("/pbunisync_OEM.lic");
                            }
                        }
                    }
                }
            }
        }
        // A file found on disk takes precedence, and its path becomes licensePath so a later save
        // rewrites that same file.
        if (licenseFile != null) {
            licensePath = licenseFile.toString();
            url = licenseFile.toURL();
        }

        return url;
    }
	
	  /**
	   * Joins each key with its value, no separators, in sorted key order, skipping "signature" in
	   * any case: {b=2, a=1, signature=x} gives "a1b2".
	   */
	  private String canonicalContent(Properties pro) {
		      StringBuffer sb = new StringBuffer();
		      Object[] keys = sort(pro);
		      for (int i = 0; i < keys.length; i++) {
		          String key = (String) keys[i];
		          if (!key.equalsIgnoreCase("signature")) {
		              String value = pro.getProperty(key);
		              sb.append(key);
		              sb.append(value);
		          }
		      }
		      return sb.toString();
		  }
	  
	/**
	 * Insertion sort that places each key by binary search. It orders by String.compareTo, which
	 * is case-sensitive, so "Z" sorts before "a"; a non-String key throws ClassCastException.
	 */
	public static Object[] sort(Properties pro) {
		Vector v = new Vector();
		for (Enumeration e = pro.keys(); e.hasMoreElements();) {
			String nextElement1 = (String) e.nextElement();
			v.insertElementAt(nextElement1, findInsertIndex(nextElement1, v));
		}
		return v.toArray();
	}

	/**
	 * Returns the index that keeps collection ascending. Checking the last element first lets keys
	 * that arrive in order be appended without a search. For [b, d, f] and "c": "c" is below f; j
	 * = 1 ("d") gives comp < 0, so u = 0; j = 0 ("b") gives comp > 0, so l = 1; the loop ends and
	 * 1 is returned.
	 */
	private static int findInsertIndex(String sortMe, Vector collection) {
		int l = 0;
		int u = collection.size() - 1;
		int j = 0;

		if (u == -1) { // Collection is empty
			return 0;
		}

		int comp = 0;
		comp = ((Comparable) sortMe).compareTo(collection.elementAt(u));
		if (comp > 0) { // Sorted string is > the last element of collection. Just add it to the end
			return u + 1;
		}

		while (l <= u) { // Binary search loop - find midpoint
			j = l + ((u - l) / 2);

			comp = ((Comparable) sortMe).compareTo(collection.elementAt(j));

			if (comp == 0) {
				return j;
			} else if (comp < 0) { // Look at lower half
				u = j - 1;
			} else { // Look at upper half
				l = j + 1;
			}
		}
		// If collection isn't empty, since sortMe didn't match anything, then it will always be in one of the following blocks:
		if (comp < 0) { // sortMe lies between j and j-1
			return j;
		} else { // sortMe lies between j and j+1
			return j + 1;
		}
	}

	/**
	 * These codes are private, so code outside the class must compare validate's result with the
	 * plain numbers 0 to 3.
	 */
	private static final int LICENSE_OK = 0;
	private static final int LICENSE_NOT_FOUND = 1;
	private static final int LICENSE_CORRUPTED = 2;
	private static final int LICENSE_INCORRECT_PRODUCT = 3;
}
