/*
 * Sends one HTTP request to a URL, stores the body of a 200 answer as text, and then reads an
 * OAuth token out of that body as XML. A caller builds an OAuthRequest with the URL, the method
 * and an optional Authorization header, and calls execute. Only after execute returns 0 should the
 * caller use getToken or getResponseBody. The connection and response fields are state that
 * execute sets and the other two methods read.
 */
package com.norratro.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.norratro.utils.net.RequestQuery;
import com.norratro.utils.support.Logger;

public final class OAuthRequest {
	
	/**
	 * Opened by execute and disconnected in its finally block, so it is closed once execute
	 * returns.
	 */
	HttpURLConnection connection;  
	
	/**
	 * Body of the last 200 answer with its line breaks removed; null until execute succeeds.
	 */
	private String response; 
	
	String url; 
	String authorization; 
	String method; 
	
	Context context; 
	
    public OAuthRequest(final Context context, 
    					final String url, 
    					final String auth, 
    					final String method) {
    	this.context = context; 
        this.url = url; 
        this.authorization = auth; 
        this.method = method;  
    }  
    
    /**
     * Scans every oauth_parameter element under the root and returns the text of the first one
     * that has any attribute whose value is oauth_token. For example, an element with name set to
     * oauth_token and text abc gives abc. Returns null when nothing matches or parsing fails. The
     * response must already be set by execute, because a null response makes the StringReader
     * constructor throw.
     */
    public final String getToken() {  
    	
    	DocumentBuilderFactory domfactory = DocumentBuilderFactory.newInstance();  
		DocumentBuilder builder;  
		String value = null; 
		
		try {
			// refuse DOCTYPE declarations so no external entities get resolved
			domfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e) {
		}
		
		try {
			
			builder = domfactory.newDocumentBuilder();  
			
	        Document dom = builder.parse(new InputSource(new StringReader(response)));  
	        Element root = dom.getDocumentElement();   
	        NodeList nodeList = root.getElementsByTagName("oauth_parameter");
	        
	        if (nodeList != null) {  
	        	
	            boolean isFind = false;  
	            Node curNode;  
	            NamedNodeMap attributes; 
	            
	            for (int i = 0; i < nodeList.getLength(); i++) {  
	            	
	                // NodeのAttribute取得  
	                curNode = nodeList.item(i);  
	                attributes = curNode.getAttributes();  
	                
	                for (int loop = 0; loop < attributes.getLength(); loop++) {  
	                	
	                    // The test looks at attribute values, not names, so the matching attribute
	                    // can have any name.
	                    if (attributes.item(loop).getNodeValue().equals("oauth_token")) {  
	                    	
	                        isFind = true;  
	                        break;  
	                    }  
	                }  
	                
	                if (isFind) {  
	                	
	                    // Takes the value of the first child node, which is the text when the
	                    // element starts with text.
	                    value = curNode.getFirstChild().getNodeValue();  
	                    break;  
	                }  
	            }
	        } 
        }
		catch (SAXException e) { 
			
			e.printStackTrace();  
        }
		catch (IOException e) { 
			
			e.printStackTrace();  
        }
		catch (ParserConfigurationException e) { 
			
			e.printStackTrace();  
        }  
        
        return value;  
    }  
    
    public final String getResponseBody() {
    	
    	return response;
    }
    
    /**
     * Returns 0 when the server answers 200 and the body is stored in response. Returns -1 for a
     * URL that does not start with http, a null connection, any other status, or a caught
     * exception. An exception whose text contains authentication becomes an
     * IllegalArgumentException for the caller instead.
     */
    public final int execute() {  
    	
    	// The prefix test also accepts https URLs, whose connection is an HttpsURLConnection
    	// subclass.
    	final boolean isHttp = url.startsWith("http");  
    	
        try { 
        	
        	if (isHttp) {  
        		
        		connection = (HttpURLConnection)new URL(url).openConnection();
        		
        		if (connection == null) { 
        			
        			return -1; 
        		} 
        		
        		Logger.logDebug(url);
        		
        		connection.setRequestMethod(method);
        		
        		connection.setDoOutput(true);
        		connection.setUseCaches(false); 
	        	connection.setRequestProperty("USER-AGENT", "Example Studio Co.");
	        	
	        	if (authorization != null) {  
	        		
	        		connection.setRequestProperty("Authorization", authorization);  
	        	} 
	        	
	        	connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");  
        	} 
        	else { 
        		
        		return -1;
        	}
			
        	// getResponseCode sends the request and waits for the status line before any body is
        	// read.
        	int responseCode = connection.getResponseCode();
        	
        	if(responseCode == HttpURLConnection.HTTP_OK) {  
        		
				// Gets the response.
        		InputStream is = connection.getInputStream();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);  
				StringBuffer buffer = new StringBuffer(); 
				String line;
				
				// readLine strips line terminators, so a body with the two lines a and b is stored
				// as ab.
				while ((line = reader.readLine()) != null) {  
				    
				    buffer.append(line);
				} 
				
				response = buffer.toString();
				is.close();

	        	return 0;  
        	}
        	else {
        		
        		return -1;
        	} 
        }
		catch (Exception e) {
		
	    	Logger.logError("Exception e:" + e.toString());  
	    	e.printStackTrace();
	    	
	    	// toString gives the exception class name plus its message, and this match is
	    	// case-sensitive.
	    	if (e.toString().indexOf("authentication") != -1) {  
	    		
	    		throw new IllegalArgumentException();  
	    	} 
	    	else { 
	    		
                try { 
					
					throw new IOException();
				} 
	    		catch (IOException ex) {
                // nop
				}
	    	} 
		} 
		finally {
			if (connection != null) {
				// the answer has been read (or failed): this also closes its stream
				connection.disconnect();
			}
		}
        
        // Reached only when a caught exception did not mention authentication.
        return -1;
    }
}
