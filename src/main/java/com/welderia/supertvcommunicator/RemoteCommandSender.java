/*
 * Sends one command string to the selected TV over a new TCP connection, writes it as a single
 * auto-flushed line, and closes the socket without reading a reply. Any exception during
 * resolving, connecting with a 2000 ms limit, or writing is printed. After that, each connection
 * listener and the command's onFailure are called on the UI thread.
 */
package com.welderia.supertvcommunicator;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

class RemoteCommandSender extends VSSuperTVCommunicator implements Runnable {
	private String command;
	private BaseCommand baseCommand;
	
	public RemoteCommandSender(final BaseCommand baseCommand, String command) {
		this.command = command;
		this.baseCommand = baseCommand;
	}

	public void run() {
		 final String serverAddress = selectedTV.getIpAddress();
		 // The cast and address lookup run before the try block. If the TV is not an MB90TV, run
		 // throws without calling any listener or onFailure.
		 final int port = ((MB90TV) selectedTV).getPort();
		 final Socket socket = new Socket();
		 
		 try
		 {
			final SocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(serverAddress), port);
			socket.connect(socketAddress, 2000);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			System.out.println("Sending: " + command);
			out.println(command);
		 }catch (Exception e){

			e.printStackTrace();

			synchronized(getInstance())
			{
				for(final ConnectionListener connectionListener : connectionListenerList)
				{				
					uiThreadHandler.post(new Runnable()
					{
						public void run() {
							connectionListener.onConnectionProblemOccured(PROBLEM_TYPE_TCP_SOCKET);
						}
					});
				}
			}
			
			uiThreadHandler.post(new Runnable() {
				public void run() {
					baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
				}
			});
		 }finally{
			 try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 
		 }
	}

}
