/*
 * Describes how one word form derives from another as an operation (add, remove, replace or none)
 * at a position (prefix, suffix or whole word), derives such operations from a base and a form,
 * and applies them to new bases. create and createSuffix compare the two strings and patch applies
 * the result; the static patch and patchSuffix chain both to carry a set of inflected forms from
 * one base word to another. Replacement and removed text are stored in lower case, so patched
 * endings come out lower case.
 */
package org.jallerex.utils.spell;

import java.util.ArrayList;

import org.jallerex.utils.algorithms.DefaultComparator;
import org.jallerex.utils.lang.StringUtils;
import org.jallerex.utils.math.MathUtils;

public class MorphologyOperation {
  
  private String replacement;
  private Operation operation;
  private Position position;
  private String remove;


  public MorphologyOperation() {
    this(Operation.none, Position.all, null);
  }

  public MorphologyOperation(Operation operation, Position position, String replacement) {
    this(operation, position, replacement, null);
  }
  
  /**
   * remove is used only by suffix replacement, where it holds the ending that must be present and
   * is cut off before replacement is appended.
   */
  public MorphologyOperation(Operation operation, Position position, String replacement, String remove) {
    this.operation = operation;
    this.position = position;
    this.replacement = replacement;
    this.remove = remove;
    if (replacement != null) this.replacement = replacement.toLowerCase();
    if (remove != null) this.remove = remove.toLowerCase();
  }

  
  public static MorphologyOperation[] create(String base, String[] forms) {
    ArrayList<MorphologyOperation> result = new ArrayList<MorphologyOperation>(forms.length);
    for (String form : forms) {
      result.add(create(base, form));
    }
    return result.toArray(new MorphologyOperation[result.size()]);
  }

  /**
   * Tries in order: identical, shortened, extended, shared prefix of at least two letters, prefix
   * removal or addition, else whole-word replacement. For carry and carried the shared prefix carr
   * gives replace @ suffix removing y and adding ied; happy and unhappy give add @ prefix un; run
   * and ran share too short a prefix and give replace @ all: ran.
   */
  public static MorphologyOperation create(String base, String form) {
    // derives the operation that turns #base into #form
    if (base.equals(form)) {
      return new MorphologyOperation(Operation.none, Position.all, null);
    } else if (base.startsWith(form)) {
      return new MorphologyOperation(Operation.remove, Position.suffix, StringUtils.removeHead(base, form));
    } else if (form.startsWith(base)) {
      return new MorphologyOperation(Operation.add, Position.suffix, StringUtils.removeHead(form, base));      
    } else {
      int common;
      if ((common = StringUtils.getCommonPrefix(base, form)) >= 2) {
        return new MorphologyOperation(Operation.replace, Position.suffix, 
            form.substring(common),
            base.substring(common));
      } else if (base.endsWith(form)) {
        return new MorphologyOperation(Operation.remove, Position.prefix, StringUtils.removeTail(base, form));      
      } else if (form.endsWith(base)) {
        return new MorphologyOperation(Operation.add, Position.prefix, StringUtils.removeTail(form, base));            
      } else {
        return new MorphologyOperation(Operation.replace, Position.all, form);      
      }
    }
  }
    
  public static MorphologyOperation[] createSuffix(String base, String[] forms) {
    ArrayList<MorphologyOperation> result = new ArrayList<MorphologyOperation>(forms.length);
    for (String form : forms) {
      result.add(createSuffix(base, form));
    }
    return result.toArray(new MorphologyOperation[result.size()]);
  }

  /**
   * Like create but never yields a prefix operation and accepts a one-letter shared prefix, so run
   * and ran give replace @ suffix, removing un and adding an.
   */
  public static MorphologyOperation createSuffix(String base, String form) {
    // derives the suffix operation that turns #base into #form
    if (base.equals(form)) {
      return new MorphologyOperation(Operation.none, Position.all, null);
    } else if (base.startsWith(form)) {
      return new MorphologyOperation(Operation.remove, Position.suffix, StringUtils.removeHead(base, form));
    } else if (form.startsWith(base)) {
      return new MorphologyOperation(Operation.add, Position.suffix, StringUtils.removeHead(form, base));      
    } else {
      int common;
      if ((common = StringUtils.getCommonPrefix(base, form)) >= 1) {
        return new MorphologyOperation(Operation.replace, Position.suffix, 
            form.substring(common),
            base.substring(common));
      } else {
        return new MorphologyOperation(Operation.replace, Position.all, form);      
      }
    }
  }

  @Override
  public String toString() {
    if (operation == Operation.none) {
      return "none";
    } else {
      return operation + " @ " + position + ": " + 
        ((remove != null) ? remove + "/" : "") + replacement;
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof MorphologyOperation)) return false;
    MorphologyOperation o = (MorphologyOperation) obj;
    if (operation == o.operation && position == o.position && 
        DefaultComparator.equal(replacement, o.replacement) &&
        DefaultComparator.equal(remove, o.remove)) return true;
    return false;
  }
  
  /**
   * Combines the same four fields that equals compares, so equal operations hash alike.
   */
  @Override
  public int hashCode() {
    int c = operation.ordinal();
    c = c * 31 + position.ordinal();
    c = c * 31 + MathUtils.hashCode(remove);
    c = c * 31 + MathUtils.hashCode(replacement);
    return c;
  }
  
  /**
   * Applies the change from fromBase to each form onto toBase: walk with walks and walked, patched
   * onto jump, gives jumps and jumped. A prefix operation derived by create makes the instance
   * patch throw.
   */
  public static String[] patch(String fromBase, String[] fromForms, String toBase) {
    String[] result = new String[fromForms.length];
    for (int i = 0; i < result.length; i++) {
      MorphologyOperation op = MorphologyOperation.create(fromBase, fromForms[i]);
      result[i] = op.patch(toBase);
    }
    return result;
  }

  /**
   * Only suffix operations and replace @ all are handled; other combinations reach the exception.
   * A suffix that is absent from the end of base yields null, so remove ed on run gives null while
   * replace y/ied on hurry gives hurried.
   */
  public String patch(String base) {
    if (operation == Operation.none) return base;
    if (position == Position.suffix) {
      switch (operation) {
      case add:
        return base + replacement;
      case remove:
        if (!base.endsWith(replacement)) return null;
        return StringUtils.removeTail(base, replacement);
      case replace:
        if (!base.endsWith(remove)) return null;
        base = StringUtils.removeTail(base, remove);
        return base + replacement;
      default:
        break;
      }
    } else if (position == Position.all) {
      switch (operation) {
      case replace:
        return replacement;
      default:
        break;
      }
    }
    throw new IllegalArgumentException("patch: " + this);
  }

  static public enum Operation {
    add, remove, replace, none
  }

  public static enum Position {
    prefix, suffix, all
  }
  
  /**
   * Whole-word replacements are skipped, leaving null at that index, so only suffix-derived forms
   * carry over; a base whose ending does not match also leaves null.
   */
  public static String[] patchSuffix(String fromBase, String[] fromForms, String toBase) {
    String[] result = new String[fromForms.length];
    for (int i = 0; i < result.length; i++) {
      MorphologyOperation op = MorphologyOperation.createSuffix(fromBase, fromForms[i]);
      if (op.operation == Operation.replace && op.position == Position.all) {
        continue;
      }
      result[i] = op.patch(toBase);
    }
    return result;
  }
  
}
