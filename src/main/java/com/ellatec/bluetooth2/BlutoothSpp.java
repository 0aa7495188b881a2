/*
 * Parses the Bluetooth serial byte stream into packets: ECG, motion, time sync, battery,
 * prescription reply, control, pause and end. Results go to a service through a Messenger.
 * checkHead reads one byte at a time, and its state, write position and last bytes all live in
 * static fields, so a packet can be split across calls. ECG packets add 16-bit samples to
 * Listwave. checkALarm hands that buffer to BleService.lod, drains the result records and reports
 * heart rate, RR intervals and alarms. setServiceMessenger must come first, because most sends
 * have no null check.
 */
package com.ellatec.bluetooth2;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.bangqu.utils.LogUtils;
import com.ellatec.util.LogInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析蓝牙串口收到的数据包（心电、运动、校时、电量、处方、暂停、结束等协议）。
 */
public class BlutoothSpp {

	// ----------------------------------------------------
	public static int length = 0;// 当前包已接收长度
	public static int cLength = 0;

	/**
	 * 0 waits for a header; 1 ECG, 2 time sync, 3 battery, 4 motion, 5 prescription, 6 control, 7
	 * pause, 8 end each fill headData or CTRLBUFF at index length.
	 */
	public static int state = 0;//	状态
	/* 心电数据数组 */
	public static byte[] headData = new byte[62];
	/* 命令缓存 */
	public static byte[] CTRLBUFF = new byte[62];
	/**
	 * head1 is the byte just before the current one, head2 the one before it, and so on. Headers
	 * are matched against these, so a header is already consumed when its state begins.
	 */
	public static byte head4 = 0;
	public static byte head3 = 0;
	public static byte head2 = 0;
	public static byte head1 = 0;
	public static byte headTmp = 0;
	public static int headIndex = 0;
	/* 上次序号 */
	public static byte LASTC = 0;
	/* 当前序号 */
	public static byte CURC = 0;
	/* 丢失个数 */
	public static byte DCount = 0;

	/* 电极脱落状态 */
	public static int VSTA = 0;
	/* 导联状态 */
	public static int LEAD = 1;
	/* 三轴加速度合力运算 */
	public static double sqrt = 0;
	/* 上次合力结果 */
	public static int lsqrt = 0;
	/* BMP实时 */
	private static int BMP = 0;
	/* 上一次分钟心率存储 */
	private static int LBMP = 0;
	/* 电池电量 */
	private static int VOL = 0;
	/* 运动状态 悬空脱落时间过长时用，为0时为脱落，3是悬空，1是正常 */
	public static int yfsta = 0;
	/* 本次与上次合力的差值 */
	public static int cha = 0;
	public static int lcha = 0;

	/* 心电信息算法存储 */
	public static List<Integer> Listwave = new ArrayList<>();

	public static boolean start = true;

	/* RR间期缓存 */
	public static ArrayList<Integer> RRList = new ArrayList<>();

	private static int writesuccess;

	private static Messenger mServiceMessenger;

	public static void setServiceMessenger(Messenger serviceMessenger) {
		mServiceMessenger = serviceMessenger;
	}

	public static int getBMP() {
		return BMP;
	}

	public static void setBMP(int BMP) {
		BlutoothSpp.BMP = BMP;
	}

	public static int getLBMP() {
		return LBMP;
	}

	public static int getVOL() {
		return VOL;
	}

	/**
	 * Runs the buffered samples through BleService.lod and empties Listwave so each sample is
	 * processed once. checkHead passes speed 0 when the buffer is full, and 2 after a sequence gap
	 * or a bad tail.
	 */
	public static void checkALarm(int speed) {
		int[] samples = new int[Listwave.size()];
		for (int i = 0; i < Listwave.size(); i++) {
			samples[i] = Listwave.get(i);
		}
		int recordCount=BleService.lod.Processing(samples, Listwave.size(), 0, speed);
		
		int minuteBmp=BleService.lod.IAPPBMP();
		Listwave.clear();
		//取分钟心率
		if (minuteBmp>0&&minuteBmp<250) {
			// Only a minute rate from 1 to 249 replaces LBMP and is reported.
			LBMP = minuteBmp;
			Message message=new Message();
			message.what=BleContact.MESSAGE_SEND_LBMP;
			try {
				mServiceMessenger.send(message);
			} catch (RemoteException e) {
				LogInfo.error("ERR"+e.getMessage());
			}
		}
		// recordCount is never updated, so the loop ends only when a record has record[0] == 0.
		while (recordCount > 0) {
			// As used here, a record holds: [0] non-zero while more records follow, [1] a
			// position, [2] kind (9 means RR), [3] RR value, [4] rate, [5] abnormality type, [6] a
			// qualifier.
			int[] record=BleService.lod.IAPPGetBPM();
			/* RR */
			if (record[2] == 9) {
				RRList.add(record[3]);
				// The 51st RR value makes WriteRR save all 51, then the list restarts empty.
				if (RRList.size() > 50) {
					int[] buf = new int[RRList.size()];
					for (int i = 0; i < RRList.size(); i++) {
						buf[i] = RRList.get(i);
					}

					File_SD.WriteRR(buf, RRList.size());
					RRList.clear();
				}

				BMP = record[4];
				Message message=new Message();
				message.what=BleContact.MESSAGE_SEND_ECG;
				try {
					mServiceMessenger.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
			/* 如果不正常 */
			if (record[5] != 0&&61!= record[5]&&-1!= record[6]) {
				int flg = 0;
				int[] errs = new int[3];
				errs[0] = record[5];
				// Example: record[1] 120 with ECGLength 5000 gives 5120.
				errs[1] = (int) (record[1] + File_SD.ECGLength);
				errs[2] = record[6];
				Log.i("XXXXXX", "窦性心率失常报警");
				
				// Types 1 and 2 alarm only when record[6] is 0, and type 6 never alarms. Records with
				// type 61 or record[6] == -1 are skipped above.
				switch (record[5]) {
				case 1:
					if (record[6] == 0)
						flg = 1;
					break;
				case 2:
					if (record[6] == 0)
						flg = 1;
					break;
				case 6:
					flg = 0;
					break;
				default:
					flg = 1;
					break;
				}
				if (flg == 1&&BleService.fileFlag==1) {
					Message message=new Message();
					message.what=BleContact.MESSAGE_SEND_EX;
					message.obj=errs;
					try {
						mServiceMessenger.send(message);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

			if (0 != VSTA) {
				if (yfsta != 3) {
					// 悬空

					if (LBMP != 0) {
					}
				}
				// While VSTA is non-zero, every drained record sets yfsta to 3.
				yfsta = 3;
			}

			if(record[0]==0)
				break;
		}
	}

	/**
	 * Headers are checked only in state 0, against the bytes before data[i]. That same byte then
	 * falls into the switch as the first payload byte.
	 */
	public static void checkHead(byte[] data, int lenb) {
		for (int i = 0; i <lenb; i++) {
			headTmp = data[i];

			if (state == 0) {
				// 心电协议处理
				if (head3 == (byte) 0xAA && head2 == (byte) 0x00
						&& head1 == (byte) 0x20) {
					// An ECG packet is 38 bytes: 3 header bytes, a 6-byte timestamp, then 29
					// received bytes at 9 to 37.
					headData[0] = (byte) 0xAA;
					headData[1] = (byte) 0x00;
					headData[2] = 32;
					byte[] DTime = DataUtil.getTimeFormat();
					for (int m = 0; m < 6; m++) {
						headData[m + 3] = DTime[m];
					}
					length = 9;
					state = 1;
					headIndex = i;
				} else

				// 运动数据处理
				if (head3 == (byte) 0xAA && head2 == (byte) 0x01
						&& head1 == (byte) 0x14) {
					CTRLBUFF[0] = (byte) 0xAA;
					CTRLBUFF[1] = (byte) 0x01;
					CTRLBUFF[2] = 26;
					byte[] DTime = DataUtil.getTimeFormat();
					for (int m = 0; m < 6; m++) {
						CTRLBUFF[m + 3] = DTime[m];
					}
					length = 9;
					state = 4;
					headIndex = i;
				} else

				// 校时
				if (head2 == (byte) 0xAA && head1 == (byte) 0xE4) {
					// Time sync and battery payloads start at index 2 and end at length 5, with
					// the 0xBB tail at index 4.
					CTRLBUFF[0] = (byte) 0xAA;
					CTRLBUFF[1] = (byte) 0xE4;
					length = 2;
					state = 2;
				} else

				// 电池协议
				if (head2 == (byte) 0xAA && head1 == (byte) 0xED) {
					CTRLBUFF[0] = (byte) 0xAA;
					CTRLBUFF[1] = (byte) 0xED;
					length = 2;
					state = 3;
				} else

				// 处方协议
				if (head2 == (byte) 0xAA && head1 == (byte) 0xFA) {
					CTRLBUFF[0] = (byte) 0xAA;
					CTRLBUFF[1] = (byte) 0xFA;
					length = 2;
					state = 5;
					Log.e("XXXX", "处方头");
				} else

				// 给外设控制头
				if (head2 == (byte) 0xAA && head1 == (byte) 0xFB) {
					CTRLBUFF[0] = (byte) 0xAA;
					CTRLBUFF[1] = (byte) 0xFB;
					length = 2;
					state = 6;
					Log.e("XXXX", "外设控制头");
				} else

				// 暂停协议
				if (head2 == (byte) 0xAA && head1 == (byte) 0xFC) {
					CTRLBUFF[0] = (byte) 0xAA;
					// Pause and end packets store 0x0F at index 1; only indexes 2 and 3 are read
					// later.
					CTRLBUFF[1] = (byte) 0x0F;
					length = 2;
					state = 7;
					Log.e("XXXX", "暂停头");
				} else

				// 结束协议
				if (head2 == (byte) 0xAA && head1 == (byte) 0xFD) {
					CTRLBUFF[0] = (byte) 0xAA;
					CTRLBUFF[1] = (byte) 0x0F;
					length = 2;
					state = 8;
					Log.e("XXXX", "结束头");
				}
			}

			switch (state) {
			case 1:
				headData[length] = data[i];
				length++;

				// Resetting to state 0 before the tail check lets the next header be found even
				// when the check fails.
				if (length == 38) {
					// 一包心电数据收齐
					state = 0;

					if (headData[37] == (byte) 0xBB) {

						// 0 or 0xC0 gives VSTA 1 and yfsta 0. 1 or 0xC1 gives VSTA 0 and yfsta 1
						// and sends MESSAGE_SEND_LEADOFF. Any other value changes neither.
						LEAD = headData[9];
						if (LEAD == 0 || LEAD == (byte) 0xC0) {
							// 电极脱落
							VSTA = 1;
							yfsta = 0;
						} else if (LEAD == 1 || LEAD == (byte) 0xC1) {
							// 导联差
							VSTA = 0;

							Message message=new Message();
							message.what=BleContact.MESSAGE_SEND_LEADOFF;
							try {
								mServiceMessenger.send(message);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							yfsta = 1;
						}

						// 判断包序号
						CURC = headData[36];
						// The bytes are promoted to int, so 127 followed by -128 differs by -255;
						// the next test exempts any case where CURC is 0x80 or LASTC is 0x7F.
						// Example: LASTC 5 and CURC 8 increment DCount and flush the samples.
						if (CURC - LASTC != 1) {
							// 序号不连续（回绕除外）
							if (CURC != (byte) 0x80 && LASTC != (byte) 0x7F) {

								Log.i("XXXXXX", "当前：" + CURC + "上次：" + LASTC);
								DCount++;

								if (BleService.fileFlag == 1 && BleService.initok
										&& Listwave.size() > 0) {
									// 发送算法包
									checkALarm(2);
								}

							}
						}
						LASTC = CURC;

						// 解析13个采样点，够数后交给算法处理
						if (BleService.fileFlag == 1 && BleService.initok) {

							short sample;

							// Samples are big-endian and signed, e.g. 0xFF 0x38 gives -200.
							for (int m = 0; m < 26;) {

								sample = 0;
								sample = (short) (sample | (headData[m + 10] & 0xff));
								sample = (short) (sample << 8);
								sample = (short) (sample | (headData[m + 10 + 1] & 0xff));
								m += 2;
								Listwave.add((int) sample);
							}
							// From an empty buffer, processing happens after the 21st packet, at
							// 273 samples.
							if (Listwave.size() > 260) {
								checkALarm(0);
							}

							// 写到缓存文件
							headData[2] = 38;
							// Index 2 becomes 38, the packet length, before the file write.
							File_SD.WriteECG(headData, 38);

						}

					} else {
						// 包尾校验失败
						state = 0;

						if (BleService.fileFlag == 1) {
							checkALarm(2);
						}

						Log.e("XXXXXX", "数据接收不完全");

					}
				}
				break;

			case 2:// 校时

				CTRLBUFF[length] = data[i];
				length++;
				if (length == 5) {

					if (CTRLBUFF[4] == (byte) 0xBB) {

						Message msg = new Message();
						msg.what = BleContact.BLETIME;


						try {
							mServiceMessenger.send(msg);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						state = 0;
						Log.i("XXXXXX", "校时协议");
					} else {
						state = 0;
						Log.i("XXXXXX", "校时协议异常");
					}

				}

				break;
			case 3:// 电池协议

				CTRLBUFF[length] = data[i];
				length++;
				if (length == 5) {

					if (CTRLBUFF[4] == (byte) 0xBB) {// 用报文检验

						// With status 3, the level byte maps to a band, e.g. 70 lies in 66–70 and
						// gives 70. Any other status gives 1.
						VOL = CTRLBUFF[2];

						if (CTRLBUFF[2] == 3) {
							if (CTRLBUFF[3] >= 77) {
								VOL = 100;
							} else if (CTRLBUFF[3] < 77 && CTRLBUFF[3] >= 71) {
								VOL = 85;
							} else if (CTRLBUFF[3] < 71 && CTRLBUFF[3] >= 66) {
								VOL = 70;
							} else if (CTRLBUFF[3] < 66 && CTRLBUFF[3] >= 56) {
								VOL = 50;
							} else if (CTRLBUFF[3] < 56 && CTRLBUFF[3] >= 46) {
								VOL = 25;
							} else if (CTRLBUFF[3] < 46 && CTRLBUFF[3] >= 38) {
								VOL = 15;
							} else if (CTRLBUFF[3] < 38 && CTRLBUFF[3] >= 25) {
								VOL = 5;
							} else {
								VOL = 2;
							}
						} else {
							VOL = 1;
						}

						Message msg = new Message();
						msg.what = BleContact.BLEVOL;
						msg.obj = VOL;

						try {
							mServiceMessenger.send(msg);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						state = 0;
						Log.i("XXXXXX", "电量协议" + VOL + "==" + CTRLBUFF[2] + "++"
								+ CTRLBUFF[3]);

					} else {
						state = 0;
					}

				}
				break;
			case 4:// 运动数据

				CTRLBUFF[length] = data[i];
				length++;
				// A motion packet holds 9 header and timestamp bytes, five x/y/z triplets at 9 to
				// 23, and the 0xBB tail at 25.
				if (length == 26) {

					// 一包运动数据收齐
					state = 0;

					if (CTRLBUFF[25] == (byte) 0xBB) {// 用报文检验

						// 三维加速度计算
						for (int ni = 0; ni < 15; ni += 3) {

							int nx = CTRLBUFF[ni + 9];
							int ny = CTRLBUFF[ni + 9 + 1];
							int nz = CTRLBUFF[ni + 9 + 2];

							sqrt = Math.sqrt(nx * nx + ny * ny + nz * nz);

							// lsqrt carries over between triplets and packets. Example: previous
							// 64 and triplet 3,4,0 give a magnitude of 5 and cha 59.
							cha = (int) (lsqrt - sqrt);
							lsqrt = (int) sqrt;

							// These checks apply only when LEAD is 0 and run in order: above 50
							// ends at 3, above 10 at 2, below 10 at 1, and exactly 10 leaves VSTA
							// as it was. The example above ends at 3.
							if (Math.abs(cha) > 10 && LEAD == 0) {// 差值大于10时，认为其稍微倾斜
								VSTA = 2;
							}
							if (Math.abs(cha) > 50 && LEAD == 0) {// 差值大于50时，认为其被拿开
								VSTA = 3;
							}
							if (Math.abs(cha) < 10 && LEAD == 0) {// 差值小于10时，认为这段时间很稳
								VSTA = 1;
							}
						}
						// Index 26 carries the final VSTA, making 27 bytes to write.
						CTRLBUFF[26] = (byte) VSTA;
						// 写到缓存文件
						if (BleService.fileFlag == 1) {
							File_SD.WriteYD(CTRLBUFF, 27);
						}

					} else {
						state = 0;
						Log.i("XXXXXX", "运动传感器数据接收不完全");
					}
				}
				break;

			case 5:// 处方协议处理

				CTRLBUFF[length] = data[i];
				length++;
				// The status byte is at index 2 and the tail at index 3.
				if (length == 4) {
					state = 0;

					if (CTRLBUFF[3] == (byte) 0xBB) {// 用报文检验

						Log.e("XXXXXX", "处方回复成功");
						writesuccess = CTRLBUFF[2];
						if (mServiceMessenger!=null) {
							LogUtils.e("XXXXXX", "writesuccess--"+writesuccess);
							Message msg = new Message();
							msg.what = BleContact.BLEWRITETO;
							msg.obj = writesuccess;
							try {
								mServiceMessenger.send(msg);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;

			case 6:// 给外设控制头

				CTRLBUFF[length] = data[i];
				length++;
				// A control packet takes one byte and has no tail check.
				state = 0;
				break;

			case 7:// 暂停协议头

				CTRLBUFF[length] = data[i];
				length++;
				if (length == 4) {
					if (CTRLBUFF[3] == (byte) 0xBB) {// 用报文检验

						if (CTRLBUFF[2] == (byte) 0x00) {

							Log.e("XXXXXX", "暂停协议成功");

						} else {
							Log.e("XXXXXX", "暂停协议失败");
						}
						state = 0;

					} else {
						state = 0;
						LogUtils.e("XXXXXX", "暂停协议异常");
					}
				}

				break;

			case 8:// 结束协议头

				CTRLBUFF[length] = data[i];
				length++;
				if (length == 4) {
					if (CTRLBUFF[3] == (byte) 0xBB) {// 用报文检验

						// Only logged; nothing is sent to the service.
						if (CTRLBUFF[2] == (byte) 0x00) {
							Log.e("XXXXXX", "结束协议成功");
						} else {
							Log.e("XXXXXX", "结束协议失败");
						}
						state = 0;

					} else {
						state = 0;
						LogUtils.e("XXXXXX", "结束协议异常");
					}
				}
				break;
			}

			// Shifting last makes the current byte head1 for the next byte, even across calls.
			head4 = head3;
			head3 = head2;
			head2 = head1;
			head1 = headTmp;

		}
	}
}
