/*
 * Background thread that queues JSONArray requests. onLooperPrepared creates mHandler on this
 * thread's looper and wakes any waiting callers. setMensajesColapeticiones blocks until that
 * handler exists, then queues the array; handleRequest runs on this thread and posts back to the
 * response handler.
 */
package com.garsano.go7form;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.json.JSONArray;

public class HiloConexionServidor extends HandlerThread {  

    private static final String TAG = "HandlerConexiones";  

    private static final int MESSAGE_DOWNLOAD = 0;  

    private Handler mHandler;  
    private Handler mRespuestaHandler;  
    
    String urlServidor;

 public HiloConexionServidor(Handler responseHandler) {  
    super(TAG);  
    mRespuestaHandler = responseHandler;  
 }  

 @Override
protected void onLooperPrepared() {  
    synchronized (this) {  
        mHandler = new Handler() {  
           public void handleMessage(Message msg) {  
              if (msg.what == MESSAGE_DOWNLOAD) {  
                    JSONArray handle = (JSONArray) msg.obj;   
                    handleRequest(handle); 

              }  
           }  
        }; 
        notifyAll();  
     } 
 } 
 
 private void handleRequest(final JSONArray parametros) {  
    synchronized (this) {  
        mRespuestaHandler.post(new Runnable() {  
           @Override
public void run() {    
           }  
        });  
     } 
 }  
 public void setMensajesColapeticiones(JSONArray parametros,String url) { 
	 
	    urlServidor = url; 
	    
	    synchronized (this) {  
	        // The loop waits until onLooperPrepared has created the handler. The thread must have
	        // been started, or this wait never ends.
	        while (mHandler == null) {  
	           try {  
	              wait();  
	           } catch (InterruptedException ie) {  
	              ie.printStackTrace();  
	           }  
	        }  
	        mHandler.obtainMessage(MESSAGE_DOWNLOAD, parametros)  
	                  .sendToTarget();  
	     }  
	 }  
 public void clearQueue() {  
    mHandler.removeMessages(MESSAGE_DOWNLOAD);  
 }  
}
