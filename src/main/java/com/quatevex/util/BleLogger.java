/*
 * Same logging path as AppLogger, with its own switches, formatter and lock, but files go to a
 * separate LogsBLE directory and only debug and info are exposed. Each day's file is named "C"
 * plus the date, and on the first write of a day older files are pruned. The append has its own
 * try, so a failed write is swallowed without touching the rest.
 */
package com.quatevex.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@SuppressLint("SimpleDateFormat") public class BleLogger{

	/**
	 * Master switch; when false, log produces neither logcat output nor file lines.
	 */
	public static Boolean enableLog = true;
	public static Boolean writeToFile = true;
	/**
	 * 'v' lets every level through the checks in log.
	 */
	private static char logLevel = 'v';    
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     

	public static void debug(String tag,String msg){    
		log(tag,msg,'d');    
	}  

	public static void info(String tag,String msg){    
		log(tag,msg,'i');    
	}    

	/**
	 * For example, info with logLevel 'v' goes to Log.i. With logLevel 'i' no branch matches, so
	 * it falls through to Log.v. Either way the file write follows when writeToFile is set.
	 */
	private static void log(String tag,String msg,char level){    
		if(enableLog){
			if('e'==level&&('e'==logLevel||'v'==logLevel)){     
				Log.e(tag, msg);     
			}else if('w'==level&&('w'==logLevel||'v'==logLevel)){     
				Log.w(tag, msg);         
			}else if('d'==level&&('d'==logLevel||'v'==logLevel)){     
				Log.d(tag, msg);         
			}else if('i'==level&&('d'==logLevel||'v'==logLevel)){     
				Log.i(tag, msg);         
			}else{     
				Log.v(tag, msg);     
			}     
			if(writeToFile)     
				writeLogFile(String.valueOf(level),tag, msg);     

		} 

	}

	private static void writeLogFile(String prefix,String tag, String msg){
		try{
			// The lock on the shared formatter serializes formatting and appends across threads.
			synchronized (dateFormat) { 
				Date nowtime = new Date();     
				String needWriteTime = dateFormat.format(nowtime);     
				String needWriteFiel = needWriteTime+"    "+prefix+"    "+tag+"    "+msg;   
				File roundfolder = new File(Environment.getExternalStorageDirectory()+"/KidShuttle/LogsBLE");    
				if(!roundfolder.exists()) roundfolder.mkdirs();
				// The file name uses the first 10 characters of the timestamp, the yyyy-MM-dd
				// part.
				File file = new File(Environment.getExternalStorageDirectory()+"/KidShuttle/LogsBLE/"+"C"+needWriteTime.substring(0, 10)+".txt");
				if(!file.exists()){
					try{
						File[] conffiles = new File(Environment.getExternalStorageDirectory()+"/KidShuttle/LogsBLE").listFiles();
						ArrayList<String> logfiles = new ArrayList<String>();
						for(int i=0;i<conffiles.length;i++){
							String namestr = conffiles[i].getName();
							if(namestr.startsWith("C")){
								logfiles.add(namestr);
							}
						}
						if(logfiles.size()>=2){
							// Sorting "C"+date names puts the oldest first; removing from the
							// front until one remains deletes all but the newest existing file.
							Collections.sort(logfiles);
							while(!(logfiles.size()==1)){
								String temp  = logfiles.remove(0);
								new File(Environment.getExternalStorageDirectory()+"/KidShuttle/LogsBLE/"+temp).delete();
							}
						}
					}catch(Exception e){

					}   
				}
				// A failure opening or writing the file is caught here and ignored.
				try{
					OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(file,true),"UTF-8");
					BufferedWriter bw = new BufferedWriter(os); 
					BufferedWriter out = new BufferedWriter(bw); 
					out.write(needWriteFiel);
					out.newLine();
					// Closing the outer writer flushes the buffered line through to the file.
					out.close();
					bw.close();
				}catch(Exception e){

				}
			}
		}catch(Exception e){

		}
	} 

}
