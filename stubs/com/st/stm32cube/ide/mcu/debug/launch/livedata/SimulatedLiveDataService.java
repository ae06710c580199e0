/*
 * Stand-in target: the board, the probe and gdb are not rebuilt here. This live data service
 * answers like gdb's variable objects over a small simulated target memory, the globals of a
 * firmware, which the target changes every 100 ms while it runs. Every answer is computed from
 * that memory and from the calls it gets.
 */
package com.st.stm32cube.ide.mcu.debug.launch.livedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.mi.service.command.output.MIVar;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarChange;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarInfoPathExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;

/** The live data service of a debug session on the simulated target. */
public class SimulatedLiveDataService implements IGDBLiveDataService {

	private static final long BASE = 0x20000000L;
	private static final int WORDS = 155;
	private static final int SAMPLES = 150;
	private static final String ADDRESS_OF = "(unsigned long)&";
	private static final Pattern NAME = Pattern.compile("[A-Za-z_]\\w*");
	private static final Pattern STEP = Pattern.compile("\\.([A-Za-z_]\\w*)|\\[(\\d+)\\]");

	/** A C type of the target, every scalar and pointer being 4 bytes long. */
	private static final class Type {
		final String name;
		final Type target; // pointed-to type, or element type of an array
		final int length; // elements of an array
		final String[] fields; // fields of a struct, each an int

		Type(String name, Type target, int length, String... fields) {
			this.name = name;
			this.target = target;
			this.length = length;
			this.fields = fields;
		}

		boolean isScalar() {
			return target == null && fields.length == 0;
		}

		boolean isPointer() {
			return target != null && length == 0;
		}

		int size() {
			return length > 0 ? length * target.size() : Math.max(1, fields.length) * 4;
		}

		int numChildren() {
			return fields.length > 0 ? fields.length : length > 0 ? length : isPointer() ? 1 : 0;
		}
	}

	/** Where a path lies in memory, and its type. */
	private static final class Location {
		final long address;
		final Type type;

		Location(long address, Type type) {
			this.address = address;
			this.type = type;
		}
	}

	/** A gdb variable object. */
	private static final class Var {
		final String name;
		final String exp;
		final String path;
		final Type type;
		final Var parent;
		final List<Var> children = new ArrayList<>();
		String format = "natural";
		String lastValue;

		Var(String name, String exp, String path, Type type, Var parent) {
			this.name = name;
			this.exp = exp;
			this.path = path;
			this.type = type;
			this.parent = parent;
		}
	}

	private static final Type INT = new Type("int", null, 0);
	private static final Type UNSIGNED = new Type("unsigned int", null, 0);

	private final Map<String, Location> globals = new LinkedHashMap<>();
	private final int[] memory = new int[WORDS];
	private final Map<String, Var> vars = new HashMap<>();
	private final Timer clock = new Timer("simulated target", true);
	private int varCount;
	private boolean running;
	private boolean registered = true;

	public SimulatedLiveDataService() {
		globals.put("counter", new Location(BASE, UNSIGNED));
		globals.put("speed", new Location(BASE + 4, INT));
		globals.put("pos", new Location(BASE + 8, new Type("struct point", null, 0, "x", "y")));
		globals.put("samples", new Location(BASE + 16, new Type("int [150]", INT, SAMPLES)));
		globals.put("p_speed", new Location(BASE + 616, new Type("int *", INT, 0)));
		write(BASE + 4, 42);
		write(BASE + 8, 3);
		write(BASE + 12, -4);
		for (int i = 0; i < SAMPLES; i++) {
			write(BASE + 16 + 4 * i, i);
		}
		write(BASE + 616, (int) (BASE + 4));
		clock.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				tick();
			}
		}, 100, 100);
	}

	// The host runs and halts the target.

	public synchronized void resume() {
		running = true;
	}

	public synchronized void suspend() {
		running = false;
	}

	/** The session ends: the target stops and the service is no longer registered. */
	public synchronized void terminate() {
		running = false;
		registered = false;
		clock.cancel();
	}

	/** One step of the firmware while it runs. */
	private synchronized void tick() {
		if (running) {
			int counter = read(BASE) + 1;
			write(BASE, counter);
			write(BASE + 16 + 4 * Integer.remainderUnsigned(counter, SAMPLES), counter);
		}
	}

	private int read(long address) {
		return memory[(int) (address - BASE) / 4];
	}

	private void write(long address, int value) {
		memory[(int) (address - BASE) / 4] = value;
	}

	/**
	 * Resolves a path such as counter, pos.x, samples[120] or *p_speed; null when it names no
	 * memory of the target.
	 */
	private Location resolve(String path) {
		String rest = path.trim();
		int derefs = 0;
		while (rest.startsWith("*")) {
			derefs++;
			rest = rest.substring(1).trim();
		}
		Matcher name = NAME.matcher(rest);
		if (!name.lookingAt() || !globals.containsKey(name.group())) {
			return null;
		}
		Location location = globals.get(name.group());
		long address = location.address;
		Type type = location.type;
		Matcher step = STEP.matcher(rest);
		int pos = name.end();
		while (pos < rest.length()) {
			if (!step.find(pos) || step.start() != pos) {
				return null;
			}
			if (step.group(1) != null) {
				int field = List.of(type.fields).indexOf(step.group(1));
				if (field < 0) {
					return null;
				}
				address += 4 * field;
				type = INT;
			} else {
				int index = Integer.parseInt(step.group(2));
				if (type.length == 0 || index >= type.length) {
					return null;
				}
				address += (long) index * type.target.size();
				type = type.target;
			}
			pos = step.end();
		}
		for (int i = 0; i < derefs; i++) {
			if (!type.isPointer()) {
				return null;
			}
			address = Integer.toUnsignedLong(read(address));
			type = type.target;
			if (address < BASE || address + type.size() > BASE + 4 * WORDS || address % 4 != 0) {
				return null;
			}
		}
		return new Location(address, type);
	}

	/** The value of the variable object now, in its format; null when it can't be read. */
	private String value(Var var) {
		Location location = resolve(var.path);
		if (location == null) {
			return null;
		}
		if (var.type.fields.length > 0) {
			return "{...}";
		}
		if (var.type.length > 0) {
			return "[" + var.type.length + "]";
		}
		int word = read(location.address);
		switch (var.format) {
		case "HEX.Format":
			return "0x" + Integer.toHexString(word);
		case "OCTAL.Format":
			return word == 0 ? "0" : "0" + Integer.toOctalString(word);
		case "BINARY.Format":
			return Integer.toBinaryString(word);
		default:
			if (var.type.isPointer() && !"DECIMAL.Format".equals(var.format)) {
				return "0x" + Integer.toHexString(word);
			}
			return var.type == INT ? Integer.toString(word) : Integer.toUnsignedString(word);
		}
	}

	/** Reports the value of the variable object, which updateVar then compares with. */
	private String report(Var var) {
		var.lastValue = value(var);
		return var.lastValue;
	}

	@Override
	public synchronized boolean isRegistered() {
		return registered;
	}

	@Override
	public synchronized MIVarCreateInfo createVar(String expression) {
		// gdb's -var-create takes any C expression, such as speed + 1; this stub resolves only
		// plain paths of leading stars, field names and indexes over its fixed globals and gives
		// null for anything else.
		Location location = resolve(expression);
		if (location == null) {
			return null;
		}
		Var var = new Var("var" + ++varCount, expression, expression, location.type, null);
		vars.put(var.name, var);
		return new MIVarCreateInfo(var.name, var.type.name, var.type.numChildren(), report(var));
	}

	@Override
	public synchronized void deleteVar(String name) {
		Var var = vars.get(name);
		if (var != null) {
			forget(var);
			if (var.parent != null) {
				var.parent.children.remove(var);
			}
		}
	}

	private void forget(Var var) {
		vars.remove(var.name);
		var.children.forEach(this::forget);
	}

	@Override
	public synchronized MIVarUpdateInfo updateVar(String name) {
		Var var = vars.get(name);
		if (var == null) {
			return null;
		}
		List<MIVarChange> changes = new ArrayList<>();
		collectChanges(var, changes);
		return new MIVarUpdateInfo(changes.toArray(new MIVarChange[0]));
	}

	private void collectChanges(Var var, List<MIVarChange> changes) {
		String now = value(var);
		if (!Objects.equals(now, var.lastValue)) {
			var.lastValue = now;
			changes.add(new MIVarChange(var.name, now));
		}
		for (Var child : var.children) {
			collectChanges(child, changes);
		}
	}

	@Override
	public synchronized MIVarAssignInfo assignVar(String name, String expression) {
		Var var = vars.get(name);
		Location location = var == null ? null : resolve(var.path);
		if (location == null || !(var.type.isScalar() || var.type.isPointer())) {
			return new MIVarAssignInfo(true, null);
		}
		// gdb evaluates the assigned text as an expression, so speed + 1 is accepted there; this
		// stub writes only integer literals that Long.decode takes and reports anything else as an
		// error.
		try {
			write(location.address, (int) (long) Long.decode(expression.trim()));
		} catch (NumberFormatException e) {
			return new MIVarAssignInfo(true, null);
		}
		return new MIVarAssignInfo(false, report(var));
	}

	@Override
	public synchronized MIVarListChildrenInfo listVarChildren(String name, int from, int to) {
		Var var = vars.get(name);
		if (var == null) {
			return null;
		}
		int count = var.type.numChildren();
		if (to <= from) {
			from = 0;
			to = count;
		}
		List<MIVar> listed = new ArrayList<>();
		for (int i = Math.max(0, from); i < Math.min(to, count); i++) {
			String exp;
			String path;
			Type type;
			if (var.type.fields.length > 0) {
				exp = var.type.fields[i];
				path = var.path + "." + exp;
				type = INT;
			} else if (var.type.length > 0) {
				exp = Integer.toString(i);
				path = var.path + "[" + i + "]";
				type = var.type.target;
			} else {
				exp = "*" + var.exp;
				path = "*" + var.path;
				type = var.type.target;
			}
			Var child = vars.get(var.name + "." + exp);
			if (child == null) {
				child = new Var(var.name + "." + exp, exp, path, type, var);
				var.children.add(child);
				vars.put(child.name, child);
				report(child);
			}
			listed.add(new MIVar(child.name, child.exp, type.numChildren(), type.name));
		}
		return new MIVarListChildrenInfo(listed.toArray(new MIVar[0]));
	}

	@Override
	public synchronized String evaluateVarExpression(String name) {
		Var var = vars.get(name);
		return var == null ? null : report(var);
	}

	@Override
	public synchronized MIVarShowAttributesInfo showVarAttributes(String name) {
		Var var = vars.get(name);
		return var == null ? null
				: new MIVarShowAttributesInfo(var.type.isScalar() || var.type.isPointer());
	}

	@Override
	public synchronized MIVarInfoPathExpressionInfo infoVarPathExpression(String name) {
		Var var = vars.get(name);
		return var == null ? null : new MIVarInfoPathExpressionInfo(var.path);
	}

	@Override
	public synchronized String evaluateExpression(String expression) {
		// gdb evaluates any expression; this stub answers only the (unsigned long)& prefix, giving
		// the address in decimal, and null for everything else.
		if (expression.startsWith(ADDRESS_OF)) {
			Location location = resolve(expression.substring(ADDRESS_OF.length()));
			if (location != null) {
				return Long.toString(location.address);
			}
		}
		return null;
	}

	@Override
	public synchronized MIVarSetFormatInfo setFormatVar(String name, String format) {
		Var var = vars.get(name);
		if (var == null) {
			return null;
		}
		var.format = format;
		return new MIVarSetFormatInfo(report(var));
	}
}
