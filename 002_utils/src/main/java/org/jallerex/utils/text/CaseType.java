/*
 * Detects and applies letter-case styles. Each constant converts a single word through apply,
 * while applySentence converts a phrase and by default treats the whole phrase as one word.
 */
package org.jallerex.utils.text;

import org.jallerex.utils.lang.StringUtils;

public enum CaseType {

	lowercase {
		@Override
		public String apply(String word) {
			return word.toLowerCase();
		}
	},
	uppercase {
		@Override
		public String apply(String word) {
			return word.toUpperCase();
		}
	},
	sentenceCase {
		@Override
		public String apply(String word) {
			if (word.length() == 0) return word;
			return Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase();
		}
		
		@Override
		public String applySentence(String sentence) {
			if (sentence.length() == 0) return sentence;
			// The phrase is split on single spaces and rejoined with single spaces, and only the
			// first word is capitalized, so "hELLO wORLD" becomes "Hello world".
			String[] words = sentence.split(" ");
			for (int i = 0; i < words.length; i ++) {
				words[i] = i == 0 ? apply(words[i]) : lowercase.apply(words[i]);
			}
			return StringUtils.join(words, " ");
		}
	},
	titleCase {
		@Override
		public String apply(String word) {
			if (word.length() == 0) return word;
			return Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase();
		}
		
		@Override
		public String applySentence(String sentence) {
			if (sentence.length() == 0) return sentence;
			// Unlike sentenceCase, every word is capitalized, so "hELLO wORLD" becomes "Hello
			// World".
			String[] words = sentence.split(" ");
			for (int i = 0; i < words.length; i ++) {
				words[i] = apply(words[i]);
			}
			return StringUtils.join(words, " ");
		}
	},
	unknown {
		@Override
		public String apply(String word) {
			return word;
		}
	},
	;
	
	public abstract String apply(String word);
	
	public String applySentence(String sentence) {
		return apply(sentence);
	}
	
	/**
	 * Only letters are examined, and an uppercase letter counts as a first capital only at string
	 * index 0. So "Hello" is sentenceCase, "HeLLo" and "-Hello" are unknown, "A1" is uppercase,
	 * and an empty or letterless word is lowercase.
	 */
	public static CaseType getCaseType(String word) {
		boolean lower = false, upper = false, upperNotFirst = false;
		for (int i = 0; i < word.length(); i ++) {
			char c = word.charAt(i);
			if (!Character.isLetter(c)) continue;
			boolean theCase = Character.isUpperCase(c);
			if (theCase) {
				upper = true;
				if (i > 0) {
					upperNotFirst = true;
				}
			} else {
				lower = true;
			}
		}
		if (!upper) return CaseType.lowercase;
		if (!lower) return CaseType.uppercase;
		if (!upperNotFirst) return CaseType.sentenceCase;
		return CaseType.unknown;
	}

}
