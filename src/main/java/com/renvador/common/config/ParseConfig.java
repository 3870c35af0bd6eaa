/*
 * Holds one named section of a parser configuration. It has five string or flag settings, a map of
 * named constants, and an ordered list of Item field definitions, each with a start index, length,
 * data type, optional calculation expression and scale. addCfg routes each key/value pair: the
 * five reserved keys set settings, and any other key becomes a constant or an Item depending on
 * how many comma-separated parts its value has. ParseConfigCatalog creates one ParseConfig per
 * section header and passes it each key=value line of that section.
 */
package com.renvador.common.config;

import com.renvador.common.logger.SimpleLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseConfig {
	private static SimpleLogger logger_ = new SimpleLogger(ParseConfig.class);

	private String label;
	private String configName;
	private String dataTag;
	private String reply;
	private String parser;
	/**
	 * True only when the RESPONSE value equals "true" in any letter case. Any other value, such as
	 * "yes", gives false.
	 */
	private boolean isResponse = false;
	private List<Item> itemList = new ArrayList<Item>();
	/**
	 * Values with no comma, keyed by name. A later line with the same name overwrites the earlier
	 * one.
	 */
	private Map<String, String> constants = new HashMap<String, String>();

	public ParseConfig(String name) {
		this.configName = name;
	}

	public void addItem(String name, int startIndex, int length, String dataType, String calculate, int round) {
		Item item = this.new Item(name, startIndex, length, dataType, calculate, round);
		this.itemList.add(item);
	}

	public List<Item> getItemList() {
		return itemList;
	}

	public void addCfg(String name, String value) {
		// A String switch is case-sensitive, so "label" falls to the default branch and is treated
		// as a constant or an Item. A null name makes the switch throw NullPointerException.
		switch (name) {
		case "LABEL":
			this.label = value;
			return;
		case "DATATAG":
			this.dataTag = value;
			return;
		case "RESPONSE":
			this.isResponse = value.equalsIgnoreCase("true");
			return;
		case "REPLY":
			this.reply = value;
			return;
		case "PARSER":
			this.parser = value;
			return;
		default:
		}
		// The part count picks the meaning: 1 part is a constant; 3 parts are start, length, type;
		// 4 parts add an expression; 5 parts add an explicit scale. Values with 2 or more than 5
		// parts are dropped silently. split drops trailing empty parts, so "10,2,int," counts as
		// 3, and a non-numeric start or length throws NumberFormatException.
		String[] values = value.split(",");
		if (values.length == 1) {
			constants.put(name, value);
		} else if (values.length == 3) {
			// A three-part item gets no expression and scale 0.
			Item item = this.new Item(name, Integer.parseInt(values[0]), Integer.parseInt(values[1]), values[2], null,
					0);
			this.itemList.add(item);
		} else if (values.length == 4) {
			String exp = values[3];
			// The scale is the length of the text from the first dot to the end of the expression,
			// dot included. For example, "x*0.01" gives ".01", so round is 3.
			int round = 0;
			if (exp.contains(".")) {
				String sub = exp.substring(exp.indexOf("."));
				round = sub.length();
			}

			Item item = this.new Item(name, Integer.parseInt(values[0]), Integer.parseInt(values[1]), values[2],
					exp, round);
			this.itemList.add(item);
		} else if (values.length == 5) {
			Item item = this.new Item(name, Integer.parseInt(values[0]), Integer.parseInt(values[1]), values[2],
					values[3], Integer.parseInt(values[4]));
			this.itemList.add(item);

		}
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getDataTag() {
		return dataTag;
	}

	public void setDataTag(String dataTag) {
		this.dataTag = dataTag;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getParser() {
		return parser;
	}

	public void setParser(String parser) {
		this.parser = parser;
	}

	public boolean isResponse() {
		return isResponse;
	}

	public void setResponse(boolean isResponse) {
		this.isResponse = isResponse;
	}

	/**
	 * An inner, non-static class, so each Item keeps a reference to the ParseConfig that created
	 * it through this.new.
	 */
	public class Item {
		private String name;
		private int startIndex;
		private int length;
		private String dataType;
		private String calculate;
		/**
		 * Set from the constructor's round argument.
		 */
		private int scale = 0;

		public Item(String name, int startIndex, int length, String dataType, String calculate, int round) {
			this.name = name;
			this.startIndex = startIndex;
			this.length = length;
			this.dataType = dataType;
			this.calculate = calculate;
			this.scale = round;
		}

		/**
		 * Passes when the data covers the whole field. With start 4 and length 2, len must be at
		 * least 6, and len 5 throws RuntimeException.
		 */
		public void check(int len) {
			if (len < startIndex + length) {
				throw new RuntimeException("Data length error :" + len + " At least: " + (startIndex + length));
			}
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getStartIndex() {
			return startIndex;
		}

		public void setStartIndex(int startIndex) {
			this.startIndex = startIndex;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public String getDataType() {
			return dataType;
		}

		public void setDataType(String dataType) {
			this.dataType = dataType;
		}

		public String getCalculate() {
			return calculate;
		}

		public void setCalculate(String calculate) {
			this.calculate = calculate;
		}

		public int getScale() {
			return scale;
		}

		public void setScale(int scale) {
			this.scale = scale;
		}

	}
}
