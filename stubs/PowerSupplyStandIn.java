package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * A stand-in for the bench power supply, for runs and tests of the pscs program on machines with no
 * device attached. It is not a device emulation of record: it plays one model in the reply forms the
 * program's parsers read (each family's command switch below lists what it answers), keeps enough
 * state for set-then-get round trips, and computes readings from that state with a fixed resistive
 * load (10 ohm by default).
 *
 * Links: TCP on 127.0.0.1:PORT, many connections, several commands per connection. A serial port
 * reaches it through "socat pty,raw,echo=0,link=/dev/ttyUSB9 tcp:127.0.0.1:PORT". Commands end with
 * CR. With an RS485 id, each command starts with one raw address byte, and only commands for this
 * address are answered. Replies carry no echo and no address; each goes out in a single write.
 * HCS models take firmware records as binary and answer each with 0x11. SDP-3 models also run a
 * small TFTP write server (RFC 1350, octet) on UDP 127.0.0.1:tftpPort.
 *
 * Usage: java [-DtftpPort=N] stubs/PowerSupplyStandIn.java MODEL PORT [RS485-ID]
 * e.g. MODEL = HCS-3204, HCS-2xxx, SDP-2xxx, SDP-3660, SSP-8080, SSP-8160, SSP-9081.
 */
public class PowerSupplyStandIn implements Closeable {

	public enum Family { HCS2, HCS3, SDP2, SDP3, SSP8080, SSP8XXX, SSP9 }

	static final String LOCAL = "127.0.0.1";
	/** The HCS firmware binary mode ends after this much idle time on the line. */
	static final int IDLE_MS = 300;
	/** Model number, max volts, max amps (SSP-9: per unit), from the ratings the program knows. */
	static final String RATINGS = "3100 18 10 3102 36 5 3104 60 2.5 3150 18 15 3200 18 20 3202 36 10 3204 60 5 "
			+ "3300 15 30 3302 30 15 3304 60 8 3400 15 40 3402 30 20 3404 60 10 3600 15 60 3602 30 30 3604 60 15 "
			+ "3618 18.2 21.5 3636 36.2 11.5 3660 60.5 6.5 8160 42.7 10.2 8162 84.7 5.1 8320 42.7 20.4 "
			+ "8322 84.7 10.2 9081 36.4 5.1";
	/** SSP-8080 ranges (SCHA 0..2): max volts, max amps. */
	static final float[][] CHANNELS = { { 16, 5 }, { 27, 3 }, { 36, 2.2f } };
	/** SDP-3 timed-program row as sent by PROG:DATAn: "<v>V,<a>A,<s>S"; v and a may use a decimal comma. */
	static final Pattern ROW = Pattern.compile("(.*?)V,(.*?)A,(\\d+)S", Pattern.CASE_INSENSITIVE);
	/** Digits each setter takes; a setter with any other argument is not answered and changes nothing. */
	static final String HCS_ARGS = " VOLT3 CURR3 SOVP3 SOCP3 SOUT1 SEVC7 PROM18 RUNM1 CALV4 CALC4",
			SSP_ARGS = " SOVP4 SOCP4 VOLT5 CURR5 SOUT1 SABC1 SCHA1 SSWT4 SDLT3 SETM33 SVCO10 SETD9 SWFP10 SWCN3 RUNP2 RPOI2";

	public final String model;
	public final Family family;
	/** RS485 address, or -1 when commands carry no address byte. */
	public final int rs485Id;
	/** UDP port of the SDP-3 TFTP server; set before start(). After start() it holds the bound port. */
	public int tftpPort = 69;
	public float loadOhms = 10;
	/** Print each command and reply (the command-line run turns this on). */
	public boolean verbose;

	// State. Volts, amps and seconds; slot[n] = {V, I}.
	public float maxV = 36, maxI = 5;
	/** SSP-9 unit count m; SSP-9 currents (slots, ocp) are per unit. */
	public int units = 1;
	/** HCS, SDP: slot[0] is the setting. SSP-8: A, B, C, D (direct). SSP-9: direct, A, B, C. */
	public final float[][] slot = new float[4][2];
	/** Selected slot (SABC). */
	public int abc;
	public boolean output;
	/** Upper limits: UVL/UCL (SOVP/SOCP), SDP-3 VOLT:LIM/CURR:LIM. */
	public float ovp, ocp;
	/** HCS presets 1..3 (PROM, GETM, RUNM); SDP-2 reads 9. */
	public final float[][] preset = new float[9][2];
	/** SSP-8080 range 0..2 (SCHA). */
	public int channel;
	/** SSP-8 dwell time of slots A..C (SSWT, SETM) and transit times A-B, B-A, A-C, C-A, B-C, C-B (SDLT). */
	public final int[] dwell = new int[3], transit = new int[6];
	/** SSP-9 waveform points 1..10: {V, s} (SWFP). */
	public final float[][] point = new float[10][2];
	/** Waveform (SSP-8/9) or timed program (SDP-3) running; a finished run clears it at the next reading(). */
	public boolean running;
	/** SSP-8: slots a, b of RUNPab. SSP-9: points 1..runTo. SDP-3: rows runFrom..runTo (1-based). */
	public int runFrom, runTo, cycles;
	private long runStart;
	/** SDP-3 timed-program rows 1..20: {mV, mA, s}. */
	public final int[][] itp = new int[20][3];
	/** HCS calibration: 0 idle, 1 entered (ENCC), 2..5 waiting for V1..V4, 6..9 for I1..I4, 10 done. */
	public int calStep;
	/** SDP-3 calibration level being set (CAL:VOLT:LEV Pn, CAL:CURR:LEV Pn). */
	public int calLevelV = 1, calLevelC = 1;
	/** Calibration points (GEVP/GECP, CAL:...:DATA?) and the measured values entered for them. */
	public float[] calPointV = new float[4], calPointC = new float[4], calMeasV = new float[4], calMeasC = new float[4];
	/** Last argument of commands that only set a flag: LOCK (1 = panel locked/remote), SYST:DATE, PROG:SAV, ... */
	public final Map<String, String> flags = Collections.synchronizedMap(new TreeMap<>());
	/** HCS firmware records as received: 2-byte length and its bytes. */
	public final List<byte[]> firmwareRecords = new CopyOnWriteArrayList<>();
	/** Last file received over TFTP (SDP-3). */
	public volatile String tftpFileName;
	public volatile byte[] tftpFile;
	/** TFTP: wait before the first ACK of a transfer (a slow device); an error message that refuses each request. */
	public volatile int tftpDelayMs;
	public volatile String tftpRefusal;

	private final int port, cf; // cf: current scale of the family's integer fields
	private volatile boolean silent;
	private volatile long binaryUntil; // HCS: bytes before this time are firmware records
	private ServerSocket server;
	private DatagramSocket tftp;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

	public PowerSupplyStandIn(String model, int port) {
		this(model, port, -1);
	}

	public PowerSupplyStandIn(String model, int port, int rs485Id) {
		this.model = model = model.trim().toUpperCase(Locale.ROOT);
		this.port = port;
		this.rs485Id = rs485Id;
		family = model.startsWith("HCS-2") ? Family.HCS2 : model.startsWith("HCS-3") ? Family.HCS3
				: model.startsWith("SDP-2") ? Family.SDP2 : model.startsWith("SDP-3") ? Family.SDP3
				: model.equals("SSP-8080") ? Family.SSP8080 : model.startsWith("SSP-8") ? Family.SSP8XXX
				: model.startsWith("SSP-9") ? Family.SSP9 : null;
		if (family == null)
			throw new IllegalArgumentException("not a model the program knows: " + model);
		String num = model.substring(4);
		cf = switch (family) {
			case HCS3 -> Set.of("3102", "3104", "3204").contains(num) ? 100 : 10;
			case HCS2 -> 10;
			case SDP2, SDP3, SSP8XXX -> 100;
			default -> 1000;
		};
		String[] r = RATINGS.split(" ");
		for (int k = 0; k < r.length; k += 3)
			if (r[k].equals(num)) {
				maxV = Float.parseFloat(r[k + 1]);
				maxI = Float.parseFloat(r[k + 2]);
			}
		if (family == Family.SSP8080) {
			maxV = CHANNELS[0][0];
			maxI = CHANNELS[0][1];
		}
		runFrom = family == Family.SDP3 ? 1 : 0;
		runTo = family == Family.SDP3 ? 20 : family == Family.SSP9 ? 10 : 1;
		ovp = maxV;
		ocp = maxI;
		for (float[] s : slot)
			s[1] = maxI;
		calDefaults();
	}

	public PowerSupplyStandIn start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(LOCAL, port));
		daemon(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					clients.add(s);
					daemon(() -> serve(s));
				}
			} catch (IOException e) {
				// closed
			}
		});
		if (family == Family.SDP3) {
			try {
				tftp = new DatagramSocket(new InetSocketAddress(LOCAL, tftpPort));
				tftpPort = tftp.getLocalPort();
				daemon(this::tftpServe);
			} catch (IOException e) {
				System.err.println("stand-in: no TFTP server on UDP " + tftpPort + ": " + e.getMessage());
			}
		}
		return this;
	}

	/** The bound TCP port (useful when constructed with port 0). */
	public int port() {
		return server != null ? server.getLocalPort() : port;
	}

	/** While silent the stand-in reads commands and keeps state but answers nothing (no 0x11 either). */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	@Override
	public void close() {
		try {
			if (server != null)
				server.close();
			for (Socket s : clients)
				s.close();
		} catch (IOException e) {
			// closing anyway
		}
		if (tftp != null)
			tftp.close();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in");
		t.setDaemon(true);
		t.start();
	}

	// ---- Link ------------------------------------------------------------------------------------

	private void serve(Socket s) {
		ByteArrayOutputStream line = new ByteArrayOutputStream(), rec = new ByteArrayOutputStream();
		boolean hcs = family == Family.HCS2 || family == Family.HCS3;
		boolean recText = true; // all bytes of rec after the first are printable: may be a command for another address
		int addr = -1; // RS485 address byte of the command being read
		try (s) {
			s.setTcpNoDelay(true);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				long now = System.currentTimeMillis();
				if (now >= binaryUntil)
					rec.reset(); // the line was idle: back to text mode
				for (int k = 0; k < n; k++) {
					int b = buf[k] & 0xff;
					boolean printable = b >= 0x20 && b < 0x7f;
					if (hcs && line.size() == 0 && addr < 0 && (rec.size() > 0 || now < binaryUntil
							|| !printable && b != '\r' && b != '\n' && (rs485Id < 0 || b != (rs485Id & 0xff)))) {
						// Firmware record: 2-byte big-endian length L, then L bytes, no CR, no address.
						if (rec.size() == 0)
							recText = true;
						else if (b == '\r' && recText && rs485Id >= 0) {
							rec.reset(); // it was "<other RS485 address>command\r"
							binaryUntil = 0;
							continue;
						} else
							recText &= printable;
						rec.write(b);
						binaryUntil = now + IDLE_MS;
						byte[] r = rec.toByteArray();
						if (r.length >= 2 && r.length == 2 + ((r[0] & 0xff) << 8 | r[1] & 0xff)) {
							firmwareRecords.add(r);
							rec.reset();
							if (verbose)
								System.out.println("firmware record of " + r.length + " bytes -> 0x11");
							if (!silent)
								out.write(0x11);
						}
					} else if (rs485Id >= 0 && addr < 0 && line.size() == 0) {
						addr = b;
					} else if (b == '\r') {
						String reply = rs485Id < 0 || addr == (rs485Id & 0xff) ? handle(line.toString(ISO_8859_1)) : null;
						line.reset();
						addr = -1;
						if (reply != null && !silent) {
							out.write(reply.getBytes(ISO_8859_1));
							out.flush();
						}
					} else {
						line.write(b);
					}
				}
			}
		} catch (IOException e) {
			// peer gone
		} finally {
			clients.remove(s);
		}
	}

	/** One command without CR (or address byte). Returns the whole reply, or null for none (unknown or malformed). */
	public synchronized String handle(String cmd) {
		String c = cmd.trim(), reply = null;
		try {
			if (!c.isEmpty())
				reply = switch (family) {
					case SDP3 -> scpi(c);
					case SSP8080, SSP8XXX, SSP9 -> ssp(c.toUpperCase(Locale.ROOT));
					default -> hcs(c.toUpperCase(Locale.ROOT));
				};
		} catch (RuntimeException e) {
			reply = null;
		}
		if (verbose)
			System.out.println(c + " -> " + (reply == null ? "(no reply)" : reply.replace("\n", "\\n")));
		return reply;
	}

	// ---- HCS-2, HCS-3, SDP-2: four letters, fixed-width digits, "OK" ----------------------------

	private String hcs(String c) {
		if (family == Family.SDP2 && !c.equals("GMOD")) {
			if (!c.startsWith("00", 4))
				return null; // SDP-2 commands carry the unit address "00" after the four letters
			c = c.substring(0, 4) + c.substring(6);
		}
		String code = c.substring(0, 4), a = c.substring(4);
		float[] set = slot[0];
		if (!length(HCS_ARGS, code, a))
			return null;
		switch (code) {
			case "GMOD" -> { return (family == Family.HCS3 ? model.substring(4) : model) + "OK"; } // HCS-3: bare number
			case "GMAX" -> { return d(3, maxV, 10) + d(3, maxI, cf) + "OK"; }
			case "GETS" -> { return d(3, set[0], 10) + d(3, set[1], cf) + "OK"; }
			case "GETD" -> {
				float[] r = reading();
				return d(4, r[0], 100) + d(4, r[1], 100) + (int) r[2] + "OK";
			}
			case "GOUT" -> { return (output ? "0" : "1") + "OK"; } // 0 = on
			case "GOVP" -> { return d(3, ovp, 10) + "OK"; }
			case "GOCP" -> { return d(3, ocp, cf) + "OK"; }
			case "GETM" -> { return presets(family == Family.SDP2 ? 9 : 3) + "OK"; }
			case "GPAL" -> { // SDP-2 only; the program reads just [66] = output
				if (family != Family.SDP2)
					return null;
				float[] r = reading();
				return d(4, r[0], 100) + d(4, r[1], 100) + presets(9) + d(3, ovp, 10) + flags.getOrDefault("LOCK", "0")
						+ (output ? 1 : 0) + (int) r[2] + "OK";
			}
			case "VOLT" -> set[0] = i(a, 0, 3) / 10f;
			case "CURR" -> set[1] = i(a, 0, 3) / (float) cf;
			case "SOVP" -> ovp = i(a, 0, 3) / 10f;
			case "SOCP" -> ocp = i(a, 0, 3) / (float) cf;
			case "SOUT" -> output = in(i(a, 0, 1), 0, 1) == 0; // SOUT0 = on
			case "SEVC" -> { // VVV CCC flag; "on" is 1 on HCS-2 and 0 on HCS-3, as the program sends it
				set[0] = i(a, 0, 3) / 10f;
				set[1] = i(a, 3, 6) / (float) cf;
				output = a.charAt(6) == (family == Family.HCS2 ? '1' : '0');
			}
			case "PROM" -> {
				for (int k = 0; k < 3; k++) {
					preset[k][0] = i(a, 6 * k, 6 * k + 3) / 10f;
					preset[k][1] = i(a, 6 * k + 3, 6 * k + 6) / (float) cf;
				}
			}
			case "RUNM" -> System.arraycopy(preset[in(i(a, 0, 1), 0, family == Family.SDP2 ? 8 : 2)], 0, set, 0, 2);
			case "SESS", "ENDS" -> flags.put("LOCK", code.equals("SESS") ? "1" : "0");
			case "UPFW" -> binaryUntil = System.currentTimeMillis() + 1500; // records follow after a 1 s pause
			case "ENCC" -> calStep = 1;
			case "RVCP" -> calDefaults();
			case "GEVP" -> { return cal4(calPointV); }
			case "GECP" -> { return cal4(calPointC); }
			case "SCAL" -> {
				if (calStep < 1)
					return null;
				calStep = 2;
				return "VOL?";
			}
			case "CALV" -> {
				if (calStep < 2 || calStep > 5)
					return null;
				calMeasV[calStep - 2] = i(a, 0, 4) / 100f;
				return ++calStep <= 5 ? "VOL?" : "CUR?";
			}
			case "CALC" -> {
				if (calStep < 6 || calStep > 9)
					return null;
				calMeasC[calStep - 6] = i(a, 0, 4) / 100f;
				return ++calStep <= 9 ? "CUR?" : "DONE";
			}
			case "RSET" -> calStep = 0;
			default -> { return null; }
		}
		return "OK";
	}

	private String presets(int n) {
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < n; k++)
			b.append(d(3, preset[k][0], 10)).append(d(3, preset[k][1], cf));
		return b.toString();
	}

	private static String cal4(float[] p) {
		return d(4, p[0], 100) + d(4, p[1], 100) + d(4, p[2], 100) + d(4, p[3], 100) + "OK";
	}

	private void calDefaults() {
		for (int k = 0; k < calPointV.length; k++)
			calPointV[k] = Math.round(maxV * (k + 1) / (calPointV.length + 1) * 100) / 100f;
		for (int k = 0; k < calPointC.length; k++)
			calPointC[k] = Math.round(maxI * (k + 1) / (calPointC.length + 1) * 100) / 100f;
		Arrays.fill(calMeasV, 0);
		Arrays.fill(calMeasC, 0);
	}

	// ---- SSP-8080, SSP-8xxx, SSP-9xxx -------------------------------------------------------------

	private String ssp(String c) {
		boolean ssp9 = family == Family.SSP9;
		String code = c.substring(0, 4), a = c.substring(4);
		if ((ssp9 ? "GETD SSWT SDLT SETM GCHA SCHA" : "GDAT SVCO SETD SWFP SWCN RPOI SESS ENDS").contains(code))
			return null; // the other series' command
		if (!length(SSP_ARGS, code, a))
			return null;
		switch (code) {
			case "GMOD" -> { return (ssp9 ? model : model.substring(4)) + "OK"; } // SSP-8: bare number
			case "GCHA" -> { return family == Family.SSP8080 ? channel + "OK" : null; }
			case "GALL" -> { return ssp9 ? gall9() : gall8(); }
			case "GETS" -> {
				float[] s = slot[a.isEmpty() ? abc : i(a, 0, 1)];
				return d(4, s[0], 100) + (ssp9 ? ";" : "") + d(4, s[1], cf) + "OK";
			}
			case "GETD" -> {
				float[] r = reading();
				return d(4, r[0], 100) + d(4, r[1], cf) + (int) r[2] + "OK";
			}
			case "GDAT" -> { // V; I per unit; CC; running; m-1; V and I of the running waveform (the output follows it)
				float[] r = reading();
				String vi = d(4, r[0], 100) + ";" + d(4, r[1] / units, 1000);
				return vi + ";" + (int) r[2] + ";" + (running ? 1 : 0) + ";" + (units - 1) + ";" + vi + "OK";
			}
			case "GOUT" -> { return (output ? "1" : "0") + "OK"; } // 1 = on
			case "GOVP" -> { return d(4, ovp, 100) + "OK"; }
			case "GOCP" -> { return d(4, ocp, cf) + "OK"; }
			case "SOVP" -> ovp = i(a, 0, 4) / 100f;
			case "SOCP" -> ocp = i(a, 0, 4) / (float) cf;
			case "VOLT" -> slot[i(a, 0, 1)][0] = i(a, 1, 5) / 100f;
			case "CURR" -> slot[i(a, 0, 1)][1] = i(a, 1, 5) / (float) cf;
			case "SOUT" -> output = in(i(a, 0, 1), 0, 1) == 1;
			case "SABC" -> abc = in(i(a, 0, 1), 0, 3);
			case "SCHA" -> { // SSP-8080 range; the limits follow it
				if (family != Family.SSP8080)
					return null;
				channel = in(i(a, 0, 1), 0, 2);
				maxV = CHANNELS[channel][0];
				maxI = CHANNELS[channel][1];
				ovp = Math.min(ovp, maxV);
				ocp = Math.min(ocp, maxI);
			}
			case "SSWT" -> dwell[i(a, 0, 1)] = i(a, 1, 4);
			case "SDLT" -> transit[i(a, 0, 1)] = i(a, 1, 3);
			case "SETM" -> { // 3 x (V 4, I 4, dwell 3)
				for (int k = 0; k < 3; k++) {
					slot[k][0] = i(a, 11 * k, 11 * k + 4) / 100f;
					slot[k][1] = i(a, 11 * k + 4, 11 * k + 8) / (float) cf;
					dwell[k] = i(a, 11 * k + 8, 11 * k + 11);
				}
			}
			case "SVCO" -> { // slot, V 4, I 4, output flag 1 = on; selects the slot
				abc = i(a, 0, 1);
				slot[abc][0] = i(a, 1, 5) / 100f;
				slot[abc][1] = i(a, 5, 9) / 1000f;
				output = a.charAt(9) == '1';
			}
			case "SETD" -> { // preset n = 1..3 (slot n): V 4, I 4
				int n = in(i(a, 0, 1), 1, 3);
				slot[n][0] = i(a, 1, 5) / 100f;
				slot[n][1] = i(a, 5, 9) / 1000f;
			}
			case "SWFP" -> { // point 1..10, V 4, dwell s 4
				float[] pt = point[i(a, 0, 2) - 1];
				pt[0] = i(a, 2, 6) / 100f;
				pt[1] = i(a, 6, 10);
			}
			case "SWCN" -> cycles = i(a, 0, 3);
			case "RUNP" -> { // SSP-8: RUNPab runs slots a <-> b; SSP-9: RUNPpp sets the last point
				if (ssp9) {
					runTo = in(i(a, 0, 2), 1, 10);
				} else {
					runFrom = in(i(a, 0, 1), 0, 2);
					runTo = in(i(a, 1, 2), 0, 2);
					run();
				}
			}
			case "RPOI" -> { // SSP-9: run points 1..pp
				runTo = in(i(a, 0, 2), 1, 10);
				run();
			}
			case "STOP" -> running = false;
			case "SESS", "ENDS" -> flags.put("LOCK", code.equals("SESS") ? "1" : "0");
			default -> { return null; }
		}
		return "OK";
	}

	/** abc, channel, UVL, UCL, output, 3 dwell, 6 transit, [8xxx: run state, 4], slots A..C (8xxx: A..D). */
	private String gall8() {
		StringBuilder g = new StringBuilder().append(abc).append(channel).append(d(4, ovp, 100)).append(d(4, ocp, cf))
				.append(output ? 1 : 0);
		for (int s : dwell)
			g.append(d(3, s, 1));
		for (int s : transit)
			g.append(d(2, s, 1));
		if (family == Family.SSP8XXX)
			g.append(running ? 1 : 0).append(runFrom).append(runTo).append(channel);
		for (int k = 0; k < (family == Family.SSP8080 ? 3 : 4); k++)
			g.append(d(4, slot[k][0], 100)).append(d(4, slot[k][1], cf));
		return g + "OK";
	}

	/** 41 fields; the program reads [2], [4], [5], [8], [9..16], [17], [18], [19..38]. */
	private String gall9() {
		float[] r = reading();
		StringJoiner f = new StringJoiner(";", "", "OK");
		f.add((abc + 3) % 4 + "" + channel).add("" + (units - 1)).add(output ? "1" : "0").add(running ? "1" : "0")
				.add(d(4, ovp, 100)).add(d(4, ocp, 1000)).add(d(4, maxV, 100)).add(d(4, maxI, 1000)).add("" + abc);
		for (float[] s : slot)
			f.add(d(4, s[0], 100)).add(d(4, s[1], 1000));
		f.add("" + cycles).add("" + runTo);
		for (float[] p : point)
			f.add(d(4, p[0], 100)).add("" + (int) p[1]);
		return f.add(d(4, r[0], 100)).add(d(4, r[1] / units, 1000)).toString();
	}

	// ---- SDP-3: SCPI, queries answer "text\n", other commands get no reply ------------------------

	private String scpi(String c) {
		StringJoiner out = new StringJoiner(";");
		String path = "";
		for (String part : c.split(";")) {
			part = part.trim();
			int sp = part.indexOf(' ');
			String head = sp < 0 ? part : part.substring(0, sp), arg = sp < 0 ? "" : part.substring(sp + 1).trim();
			if (!head.startsWith(":") && !head.startsWith("*"))
				head = path + head; // "MEAS:VOLT?;CURR?" means MEAS:CURR?
			head = canon(head);
			if (!head.startsWith("*"))
				path = head.substring(0, head.lastIndexOf(':') + 1);
			String r = scpi1(head.replaceAll("\\d", ""), head.replaceAll("\\D", ""), arg);
			if (r != null)
				out.add(r);
		}
		return out.length() == 0 ? null : out + "\n";
	}

	/** SCPI header in upper-case short form: "PROGram:DATA12?" -> "PROG:DATA12?", "LIMit" -> "LIM". */
	static String canon(String h) {
		StringJoiner j = new StringJoiner(":");
		for (String n : h.toUpperCase(Locale.ROOT).replaceFirst("^:", "").split(":")) {
			int e = 0;
			while (e < n.length() && (Character.isLetter(n.charAt(e)) || n.charAt(e) == '*'))
				e++;
			String w = n.substring(0, e);
			if (w.length() > 4 && !w.startsWith("*"))
				w = w.substring(0, "AEIOU".indexOf(w.charAt(3)) >= 0 ? 3 : 4);
			j.add(w + n.substring(e));
		}
		return j.toString();
	}

	/** One header without its number (num holds the digits, e.g. "12" of DATA12). Returns the answer of a query. */
	private String scpi1(String h, String num, String a) {
		float[] set = slot[0];
		switch (h) {
			case "*IDN?" -> { return "STAND-IN," + model + ",0,0"; }
			case "OUTP?" -> { return output ? "1" : "0"; }
			case "SYST:STAT?" -> { // bit0 CC, bit2 output, bit9 timed program running
				float[] r = reading();
				return "" + ((int) r[2] | (output ? 4 : 0) | (running ? 512 : 0));
			}
			case "MEAS:VOLT?" -> { return volts(reading()[0]); }
			case "MEAS:CURR?" -> { return amps(reading()[1]); }
			case "VOLT?" -> { return volts(set[0]); }
			case "CURR?" -> { return amps(set[1]); }
			case "VOLT:LIM?" -> { return volts(ovp); }
			case "CURR:LIM?" -> { return amps(ocp); }
			case "PROG:DATA?" -> {
				int[] r = itp[Integer.parseInt(num) - 1];
				return r[0] + "," + r[1] + "," + r[2];
			}
			case "CAL:VOLT:NUMS?" -> { return "" + calPointV.length; }
			case "CAL:CURR:NUMS?" -> { return "" + calPointC.length; }
			case "CAL:VOLT:DATA?" -> { return calData(calPointV, calMeasV, Integer.parseInt(a)); }
			case "CAL:CURR:DATA?" -> { return calData(calPointC, calMeasC, Integer.parseInt(a)); }
			case "OUTP" -> output = a.equalsIgnoreCase("ON") || a.equals("1");
			case "VOLT" -> set[0] = value(a);
			case "CURR" -> set[1] = value(a);
			case "VOLT:LIM" -> ovp = value(a);
			case "CURR:LIM" -> ocp = value(a);
			case "PROG:DATA" -> {
				Matcher m = ROW.matcher(a);
				if (m.matches())
					itp[Integer.parseInt(num) - 1] = new int[] { Math.round(value(m.group(1)) * 1000),
							Math.round(value(m.group(2)) * 1000), Integer.parseInt(m.group(3)) };
			}
			case "PROG:STAR" -> { // start row, end row, cycles
				String[] p = a.split(",");
				runFrom = in(Integer.parseInt(p[0].trim()), 1, 20);
				runTo = in(Integer.parseInt(p[1].trim()), runFrom, 20);
				cycles = Integer.parseInt(p[2].trim());
				run();
			}
			case "PROG:STOP" -> running = false;
			case "CAL:VOLT:LEV" -> calLevelV = in(Integer.parseInt(a.replaceAll("\\D", "")), 1, calPointV.length);
			case "CAL:CURR:LEV" -> calLevelC = in(Integer.parseInt(a.replaceAll("\\D", "")), 1, calPointC.length);
			case "CAL:VOLT" -> calMeasV[calLevelV - 1] = value(a);
			case "CAL:CURR" -> calMeasC[calLevelC - 1] = value(a);
			case "CAL:INIT" -> {
				calDefaults();
				flags.put(h, a);
			}
			case "SYST:REM", "SYST:LOC" -> flags.put("LOCK", h.endsWith("REM") ? "1" : "0");
			case "SYST:DATE", "SYST:TIME", "PROG:SEC", "PROG:SAV", "CAL:SEC", "CAL:SAV", "SYST:UPD:SEC", "SYST:UPD:STAR" -> flags.put(h, a);
			default -> { }
		}
		return null;
	}

	/** "set,suggested" in mV or mA; the suggestion is the value entered for the level, else the point. */
	private static String calData(float[] point, float[] meas, int n) {
		return Math.round(point[n - 1] * 1000) + "," + Math.round((meas[n - 1] > 0 ? meas[n - 1] : point[n - 1]) * 1000);
	}

	private static String volts(float v) {
		return String.format(Locale.ROOT, "%.2fV", v);
	}

	private static String amps(float a) {
		return String.format(Locale.ROOT, "%.3fA", a);
	}

	/** "12.5V", "1.0E-4A", "12345mV", "0,5" -> value in volts, amps or seconds. */
	static float value(String s) {
		s = s.trim().replace(',', '.');
		String unit = s.replaceFirst("^[-+0-9.eE]*", "");
		return Float.parseFloat(s.substring(0, s.length() - unit.length())) * (unit.toUpperCase().startsWith("M") ? 1e-3f : 1);
	}

	// ---- Readings ----------------------------------------------------------------------------------

	/** Output into the load: {V, I (all units), 1 if CC else 0}; all 0 with the output off. */
	public synchronized float[] reading() {
		float[] s = setpoint();
		if (!output)
			return new float[3];
		float i = s[0] / loadOhms;
		return i > s[1] ? new float[] { s[1] * loadOhms, s[1], 1 } : new float[] { s[0], i, 0 };
	}

	/** {V, I} the output is driven to: the selected slot, or the active step of a running waveform or program. */
	private float[] setpoint() {
		float v = slot[abc][0], i = slot[abc][1] * (family == Family.SSP9 ? units : 1);
		if (!running)
			return new float[] { v, i };
		boolean sdp = family == Family.SDP3, ssp9 = family == Family.SSP9;
		int[] idx = sdp ? IntStream.rangeClosed(runFrom - 1, runTo - 1).toArray()
				: ssp9 ? IntStream.range(0, runTo).toArray() : new int[] { runFrom, runTo };
		int[] secs = Arrays.stream(idx).map(x -> sdp ? itp[x][2] : ssp9 ? (int) point[x][1] : dwell[x]).toArray();
		int k = step(secs, System.currentTimeMillis() - runStart, sdp || ssp9 ? cycles : 0);
		if (k < 0) {
			running = false;
			return new float[] { v, i };
		}
		int x = idx[k];
		return sdp ? new float[] { itp[x][0] / 1000f, itp[x][1] / 1000f } : ssp9 ? new float[] { point[x][0], i } : slot[x].clone();
	}

	private void run() {
		running = true;
		runStart = System.currentTimeMillis();
	}

	/** Step active t ms into a run of steps lasting secs, repeated cycles times (0 = forever); -1 when done. */
	static int step(int[] secs, long t, int cycles) {
		long total = 0;
		for (int s : secs)
			total += s * 1000L;
		if (total <= 0 || cycles > 0 && t >= total * cycles)
			return -1;
		t %= total;
		for (int k = 0;; k++)
			if ((t -= secs[k] * 1000L) < 0)
				return k;
	}

	// ---- TFTP write server (SDP-3 firmware) ----------------------------------------------------------

	private void tftpServe() {
		byte[] buf = new byte[516];
		while (!tftp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				tftp.receive(p);
				if (p.getLength() < 4 || buf[0] != 0 || buf[1] != 2 || tftpRefusal != null) { // only WRQ, and none while refused
					tftp.send(packet(5, 4, tftpRefusal != null ? tftpRefusal : "only write requests", p.getSocketAddress()));
					continue;
				}
				receiveFile(new String(buf, 2, p.getLength() - 2, ISO_8859_1).split("\0")[0], p.getSocketAddress());
			} catch (IOException e) {
				// closed, or a transfer failed
			}
		}
	}

	/** Receives one file from peer on a new port (the transfer id), acking each 512-byte DATA block. */
	private void receiveFile(String name, SocketAddress peer) throws IOException {
		try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(LOCAL, 0))) {
			s.setSoTimeout(5000);
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			byte[] buf = new byte[516];
			int block = 0, tries = 0;
			try {
				Thread.sleep(tftpDelayMs);
			} catch (InterruptedException e) {
				return;
			}
			s.send(packet(4, 0, "", peer));
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					s.receive(p);
				} catch (SocketTimeoutException e) {
					if (++tries > 12)
						return;
					s.send(packet(4, block, "", peer));
					continue;
				}
				int op = buf[1], n = (buf[2] & 0xff) << 8 | buf[3] & 0xff;
				if (!p.getSocketAddress().equals(peer) || op != 3) {
					if (op == 5 && p.getSocketAddress().equals(peer))
						return; // the client gave up
					continue;
				}
				if (n == (block + 1 & 0xffff)) {
					file.write(buf, 4, p.getLength() - 4);
					block = n;
					tries = 0;
				}
				s.send(packet(4, block, "", peer)); // ack the new block, or repeat the last ack
				if (n == block && p.getLength() < 516)
					break;
			}
			if (verbose)
				System.out.println("TFTP: received " + name + ", " + file.size() + " bytes");
			tftpFileName = name;
			tftpFile = file.toByteArray();
		}
	}

	/** TFTP ACK (op 4, block n) or ERROR (op 5, code n, message). */
	private static DatagramPacket packet(int op, int n, String msg, SocketAddress to) {
		byte[] m = msg.getBytes(ISO_8859_1), b = new byte[4 + m.length + (m.length > 0 ? 1 : 0)];
		b[1] = (byte) op;
		b[2] = (byte) (n >> 8);
		b[3] = (byte) n;
		System.arraycopy(m, 0, b, 4, m.length);
		return new DatagramPacket(b, b.length, to);
	}

	// ---- Helpers -----------------------------------------------------------------------------------

	/** v * scale, rounded and zero-padded to w digits (kept within w digits). */
	static String d(int w, double v, double scale) {
		long n = Math.max(0, Math.min(Math.round(v * scale), (long) Math.pow(10, w) - 1));
		return String.format("%0" + w + "d", n);
	}

	/** False if spec lists code and a is not exactly that many digits. */
	private static boolean length(String spec, String code, String a) {
		int k = spec.indexOf(" " + code);
		return k < 0 || a.matches("\\d{" + spec.substring(k + 5).split(" ")[0] + "}");
	}

	private static int i(String s, int from, int to) {
		return Integer.parseInt(s.substring(from, to));
	}

	private static int in(int v, int lo, int hi) {
		if (v < lo || v > hi)
			throw new IllegalArgumentException("out of range: " + v);
		return v;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java [-DtftpPort=N] stubs/PowerSupplyStandIn.java MODEL PORT [RS485-ID]");
			System.exit(2);
		}
		PowerSupplyStandIn ps = new PowerSupplyStandIn(args[0], Integer.parseInt(args[1]),
				args.length > 2 ? Integer.parseInt(args[2]) : -1);
		ps.tftpPort = Integer.getInteger("tftpPort", 69);
		ps.verbose = true;
		ps.start();
		System.out.println(ps.model + " stand-in on " + LOCAL + ":" + ps.port() + (ps.rs485Id < 0 ? "" : ", RS485 id " + ps.rs485Id)
				+ (ps.family == Family.SDP3 ? ", TFTP on UDP " + ps.tftpPort : ""));
		Thread.currentThread().join();
	}
}
