/*
 * Drives a Bluetooth card reader in three steps. Public calls queue requests onto a background
 * R30Thread. That thread calls back handleThreadMessage, which talks to the R30Client. Results are
 * posted as Messages to this Handler on the main looper, which passes them to the
 * R30ClientListener. startup creates the client, the thread and a one-second heartbeat timer, then
 * queues the connect request; shutdown tears all three down. Shutdown also follows Bluetooth
 * turning on, a disconnect, a failed startup or an IOException while finding a card. The queuing
 * calls throw IOException while no thread exists.
 */
package com.ixtanix.r30;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixtanix.nfc.HexUtil;
import com.ixtanix.nfc.NfcException;
import com.ixtanix.r30.command.R30Adpu;
import com.ixtanix.r30.command.R30Command;
import com.ixtanix.r30.communication.R30Client;
import com.ixtanix.r30.communication.R30ClientConn;
import com.ixtanix.r30.communication.R30ClientListener;
import com.ixtanix.r30.communication.R30Exception;
import com.ixtanix.r30.communication.R30Sam;
import com.ixtanix.r30.communication.result.R30Card;
import com.ixtanix.r30.communication.result.R30Result;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class R30Context extends Handler implements R30RequestHandler,R30ClientConn {

	public  static  final String TAG ="R30Context" ;
	private Context context;

	private R30ClientListener listener;

	private R30Client client;

	private R30Thread thread;

	private static final int MESSAGE_DISCONNECTED = 1;
	private static final int MESSAGE_STARTUP_FAIL = 2;
	private static final int MESSAGE_STARTUP_SUCCESS = 3;
	private static final int MESSAGE_BEGIN_FIND_CARD = 4;
	private static final int MESSAGE_FIND_CARD = 5;
	private static final int MESSAGE_REMOVE_CARD = 6;
	private static final int MESSAGE_REMOVE_CARD_ONCE = 7;
	private static final int MESSAGE_FIND_CARD_ERROR = 8;
	private static final int MESSAGE_STARTING = 0;
	/**
	 * These two values are also request types in handleThreadMessage. In handleMessage, code 20
	 * has no case of its own and reaches the default branch, which hands the R30Adpu to
	 * listener.onAdpu.
	 */
	public static final int MESSAGE_ADPU = 20;
	public static final int MESSAGE_COMMAND = 21;
	public static final int MESSAGE_COMMAND_EXCEPTION = 22;

	/**
	 * Heartbeat timer, created in startup and cancelled in shutdown.
	 */
	private Timer timer;

	/**
	 * Returns null while no client exists, that is before startup or after shutdown.
	 */
	public String getDeviceName(){
          return  client==null?null:client.getDeviceName();
	}


	/**
	 * When Bluetooth turns on, the reader is rebuilt from scratch; the off states leave it alone.
	 */
	private BroadcastReceiver bluetoothState = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG,"设备蓝牙状态发生改变");
			// A missing extra yields -1, which falls to the default branch and does nothing.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_ON:
				shutdown(); // 先关闭所有可能存在的实例
				startup(); // 启动读卡器
				break;
			case BluetoothAdapter.STATE_OFF:
			case BluetoothAdapter.STATE_TURNING_OFF:
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver autoPair = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device == null || device.getName() != null) {
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {

			}
		}
	};

	public R30Context(Context context) {
		// Binding to the main looper makes every handleMessage, and so every listener callback
		// except createCard, run on the UI thread, whatever thread posted the message.
		super(Looper.getMainLooper());
		this.context = context;
		// Because it is registered here, a Bluetooth STATE_ON event restarts the reader even if
		// startup was never called.
		context.registerReceiver(bluetoothState, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));

		context.registerReceiver(autoPair, new IntentFilter(
				BluetoothDevice.ACTION_FOUND));
	}

	/**
	 * Runs on the Timer thread once a second and queues a heart request only when the client
	 * reports it is over time.
	 */
	private void sendHeart() {
       if(client != null &&  client.isOverTime()){//说明连接已经超时
			thread.add(R30Request.heart());
	   }
	}

	public void setListener(R30ClientListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing while a client exists, so repeated calls build one client, one thread and one
	 * timer; it shares the lock on this with shutdown.
	 */
	public void startup() {
		synchronized (this) {
			if (client == null) {
                     //client 为空说明应该是没准备好，线程也应该是空
					client = new R30Client(context,this);
					thread = new R30Thread(this);
					thread.start();//构造好之后线程立刻处于运行状态
                    thread.add(R30Request.connectDevice());//并且设置一个打开设备并启动的Request
					timer = new Timer();
					// The first tick comes after 1000 ms, then one every 1000 ms.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							sendHeart();
						}
					}, 1000, 1000);
			}
		}
	}

	/**
	 * Stopping the thread first interrupts a blocked take and drops its queue before the client is
	 * shut down; each field is nulled so the next startup builds fresh ones.
	 */
	public void shutdown() {
		synchronized (this) {
			if (thread != null) {
				thread.stop();
				thread = null;
			}
			if (client != null) {
				client.shutdown();
				client = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * Like the other queuing methods, this throws an IOException with no message when no thread
	 * exists, that is before startup or after shutdown.
	 */
	public void findCardOnce() throws IOException {
		if (thread == null) {
			throw new IOException();// 线程关闭，需要重新开启;
		}
		thread.add(R30Request.findCardOnce());
	}

	public void findCard() throws IOException {
		if (thread == null) {
			throw new IOException();// 线程关闭，需要重新开启;
		}
		thread.add(R30Request.findCard());
	}

	public void removeCard() throws IOException {
		if (thread == null) {
			throw new IOException();// 线程关闭，需要重新开启;
		}
		thread.add(R30Request.removeCard());
	}

	public void removeCardOnce() throws IOException {
		if (thread == null) {
			throw new IOException();// 线程关闭，需要重新开启;
		}
		thread.add(R30Request.removeCardOnce());
	}

	public void adpu(R30Adpu adpu) throws IOException {
		if (thread == null) {
			throw new IOException();// 线程关闭，需要重新开启;
		}
		thread.add(adpu);
	}

	/**
	 * Runs on the main looper and turns each code posted from the reader thread into a listener
	 * callback or a command's post step.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_STARTING:
			break;
		case MESSAGE_DISCONNECTED://连接断开
			shutdown();//注意这里，如果断开了，是要做全局关闭的
			if (listener != null) {
				listener.onDisconnected();
			}
			break;
		case MESSAGE_STARTUP_FAIL://启动失败
			shutdown();
			if (listener != null) {
				listener.onStartupFail();
			}
			break;
		case MESSAGE_STARTUP_SUCCESS://启动成功
			if (listener != null) {
				listener.onStartupSuccess((String) msg.obj);
			}
			break;
		case MESSAGE_BEGIN_FIND_CARD:
			if (listener != null) {
				listener.onBeginFindCard();//开始找卡
			}
			break;
		case MESSAGE_FIND_CARD://找到卡了
			if (listener != null) {
				listener.onFindCard((R30Card) msg.obj);
			}
			break;
		case MESSAGE_REMOVE_CARD://卡断开了，脱离感应区了
			if (listener != null) {
				listener.onRemoveCard(msg.obj);
			}
			break;
		case MESSAGE_FIND_CARD_ERROR://寻卡过程中发生异常需要处理
			// Only an IOException closes the reader; any other find-card error just goes to the
			// listener.
			if (msg.obj instanceof IOException) {
				shutdown();
			}
			if (listener != null) {
				listener.onFindCardError((Exception) msg.obj);
			}
			break;
		case MESSAGE_COMMAND://命令执行过程
			// execute and onSuccess already ran on the reader thread; onPostSuccess and
			// onPostException run here on the main thread.
			R30Command command = (R30Command) msg.obj;
			command.onPostSuccess();//取出来执行完成命令
			break;
		case MESSAGE_COMMAND_EXCEPTION://命令执行出错
			command = (R30Command) msg.obj;
			command.onPostException();
			break;
		default:
			// MESSAGE_ADPU has no case of its own and arrives here.
			if (listener != null) {
				listener.onAdpu((R30Adpu) msg.obj);
			}
			break;
		}
	}

	/**
	 * Takes a pooled Message and posts it to this Handler, so the caller's thread never calls the
	 * listener directly.
	 */
	private void sendMessage(int code, Object data) {
		Message msg = obtainMessage();
		msg.what = code;
		msg.obj = data;
		sendMessage(msg);
	}

	public void command(R30Command command) throws IOException {
		if (thread == null) {
			throw new IOException();// 线程关闭，需要重新开启;
		}
		thread.add(command);
	}

	/**
	 * Runs on the R30Thread for each dequeued request and reports back only through sendMessage.
	 * Types 20 and 21 reuse the MESSAGE_ADPU and MESSAGE_COMMAND values.
	 */
	@Override
	public void handleThreadMessage(R30Request request) {//这个使我们thread 里面解析出来的命令
		switch (request.getType()) {
		case 0: // 启动
			try {
				client.startup();//进行设备的打开和SAM卡的初始化，并且启动client线程解析队列
				// The terminal serial becomes the String passed to listener.onStartupSuccess.
				String devId = client.getSystem().getTerminalSerial();
				client.getNfc().openNfc();
				client.getNfc().mifareOneRelease();
				// An R30Exception during SAM setup only marks the SAM as absent, and startup still
				// succeeds. Any other exception reaches the outer catch, which reports a startup
				// failure and so a full shutdown.
				try {
					client.getSam().setVoltage(); // 设置SAM卡电压
					client.getSam().reset(R30Sam.SAM2_SLOT, R30Sam.ISO_38400);
					client.getSam().apdu(R30Sam.SAM2_SLOT, HexUtil.decodeHex("00A40000021003"));
					client.setHasSam(true);
				} catch (R30Exception e) {
					e.printStackTrace();
					client.setHasSam(false); // 不存在SAM卡
				}

				sendMessage(MESSAGE_STARTUP_SUCCESS, devId);

			} catch (Exception ig) {
				sendMessage(MESSAGE_STARTUP_FAIL, null);
			}
			break;
		case 1: // 循环寻卡
			try {
				sendMessage(MESSAGE_BEGIN_FIND_CARD, null);
				try {
					R30Result result = client.findCard();
					client.active();// 激活卡片
					// listener is used here without a null check, so it must be set before a
					// find-card request runs.
					R30Card card = listener.createCard(result, client);
					sendMessage(MESSAGE_FIND_CARD, card);
				} catch (R30Exception e) {
					// 没找到卡就重新排队寻卡
					R30Thread thread = this.thread; // shutdown on the main thread may null the field
					// The search re-queues itself for as long as the thread runs. After a timeout
					// it waits 50 ms first; other R30Exception codes retry at once.
					if (thread != null && thread.isRunning()) {
						if (e.getExceptionCode() == R30Exception.NFC_ERR_TIMEOUT) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException ig) {
								// This break leaves the switch, so an interrupt during the wait,
								// as from stop, ends the search without re-queuing.
								break;
							}
						}
						thread.add(R30Request.findCard());
					}
				}
			} catch (IOException e) {
				// IOException and NfcException end the search loop; an IOException then shuts the
				// reader down in handleMessage.
				sendMessage(MESSAGE_FIND_CARD_ERROR, e);
			} catch (NfcException e) {
				sendMessage(MESSAGE_FIND_CARD_ERROR, e);
			}
			break;
		case 2: // 循环等待移卡
			try {
				// While removeCard returns false, the check re-polls every 50 ms; an interrupt
				// during the sleep skips the re-queue.
				boolean is = client.removeCard();
				if (is) {
					sendMessage(MESSAGE_REMOVE_CARD, true);
				} else {
					R30Thread thread = this.thread;
					if (thread != null && thread.isRunning()) {
						try {
							Thread.sleep(50);
							thread.add(R30Request.removeCard());
						} catch (InterruptedException ig) {
						}
					}
				}
			} catch (IOException e) {
				// onRemoveCard therefore receives either Boolean true or the IOException as its
				// argument.
				sendMessage(MESSAGE_REMOVE_CARD, e);
			}
			break;
		case 3: // 移卡检测一次
			try {
				// The single check sends whatever removeCard returns, true or false.
				sendMessage(MESSAGE_REMOVE_CARD, client.removeCard());
			} catch (IOException e) {
				sendMessage(MESSAGE_REMOVE_CARD, e);
			}
			break;
		case 4: // 激活
			try {
				client.active();
			} catch (Exception ig) {
				// Any failure to activate is treated as a disconnect, which shuts everything down
				// on the main thread.
				sendMessage(MESSAGE_DISCONNECTED, null);
			}
			break;
		case 5: // 寻卡一次
			{
				Exception exception = null;
				R30Result result;
				// Up to three attempts with no pause between them, and only an R30Exception leads
				// to a retry. For example, two R30Exceptions and then a card send one
				// MESSAGE_FIND_CARD and return. Three failures send the last R30Exception as the
				// error.
				for (int i = 0; i < 3; i++) {
					try {
						result = client.findCard();
						client.active();// 激活卡片
						R30Card card = listener.createCard(result, client);
						sendMessage(MESSAGE_FIND_CARD, card);
						return;
					} catch (R30Exception e) {
						exception = e;
					} catch (IOException e) {
						sendMessage(MESSAGE_FIND_CARD_ERROR, e);
						return;
					} catch (NfcException e) {
						sendMessage(MESSAGE_FIND_CARD_ERROR, e);
						return;
					}
					//可以尝试三次
				}
				//找3次卡，找不到就异常
				sendMessage(MESSAGE_FIND_CARD_ERROR, exception);
			}
			break;
		case MESSAGE_ADPU:
			onAdpu(request);
			break;
		case MESSAGE_COMMAND:
			onCommand((R30Command) request);
			break;
		}
	}

	/**
	 * execute and then onSuccess or onException run on the reader thread. An exception thrown by
	 * onSuccess also takes the exception path.
	 */
	private void onCommand(R30Command command) {
		try {
			command.execute(client);
			command.onSuccess();
			sendMessage(MESSAGE_COMMAND, command);
		} catch (Exception e) {
			command.onException(e);
			sendMessage(MESSAGE_COMMAND_EXCEPTION, command);
		}
	}

	/**
	 * Errors are stored in the adpu through setData instead of being thrown, and the adpu is
	 * posted as MESSAGE_ADPU either way. So listener.onAdpu sees each adpu, whether it succeeded
	 * or failed.
	 */
	private void onAdpu(R30Request request) {
		R30Adpu adpu = (R30Adpu) request;
		try {
			adpu.execute(client.getNfc());
		} catch (R30Exception e) {
			adpu.setData(e);
		} catch (NfcException e) {
			e.printStackTrace();
			adpu.setData(e);
		} catch (IOException e) {
			adpu.setData(e);
		}
		sendMessage(MESSAGE_ADPU, adpu);
	}

	@Override
	public void onDisconnected() {
		// Handled on the main looper, as MESSAGE_DISCONNECTED: shutdown, then the listener if set.
		sendMessage(MESSAGE_DISCONNECTED, null);
	}
}
