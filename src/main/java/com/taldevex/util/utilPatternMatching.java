/*
 * Matches a text against a LIKE-style wildcard pattern by recursing on both strings. The first
 * parameter is the text and pattern2 is the pattern. The caller chooses the multi-character and
 * single-character wildcards, plus an escape character in the second overload. main tests one
 * command-line pattern against five fixed strings using '%' and '_'.
 */
package com.taldevex.util;

public class utilPatternMatching
{
  public utilPatternMatching()
  {

  }



  public static void main(String[] args)
  {
     String[] test = new String[5];
     test[0] = "abcdefghij";
     test[1] = "abcdef";
     test[2] = "abc";
     test[3] = "abcxyz";
     test[4] = "xyz";

     for (int i = 0;  i < test.length; i++)
     {
          boolean patternMatch = patternMatch(test[i], args[0], '%', '_');
          if (patternMatch)
            System.out.println(test[i]);
     }
  }

  /**
   * The whole text must match. A multi wildcard followed by c tries every position i where the
   * text has c (or where c is the single wildcard), then recurses on the text after i and the
   * pattern after c. For example, "abcxyz" against "%x%" finds 'x' at i = 3, then "yz" against "%"
   * succeeds. A trailing lone multi wildcard matches any remainder.
   */
  public static boolean patternMatch(String pattern,
                                     String pattern2,
                                     char MULTIPLE_CHAR,
                                     char SINGLE_CHAR)
  {
    if ((pattern.length() == 0) && (pattern2.length() == 0))
      return true;
    if (pattern2.length() == 0)
      return false;

    if (pattern2.charAt(0) == MULTIPLE_CHAR)
    {
      if (pattern2.length() == 1)
        return true;
      // consecutive multiple chars match as one
      if (pattern2.charAt(1) == MULTIPLE_CHAR)
        return patternMatch(pattern, pattern2.substring(1), MULTIPLE_CHAR, SINGLE_CHAR);
      for (int i=0; i<pattern.length();i++)
      {
        if (pattern.charAt(i) == pattern2.charAt(1) ||
            pattern2.charAt(1) == SINGLE_CHAR)
          if (patternMatch(pattern.substring(i+1),
                           pattern2.substring(2), MULTIPLE_CHAR, SINGLE_CHAR))
            return true;
      }
    }
    else
    {
      // With the text used up and a non-multi pattern character left, there is nothing to match,
      // so "_" needs exactly one character.
      if (pattern.length() == 0)
        return false;
      if ((pattern2.charAt(0) == SINGLE_CHAR) ||
          (pattern2.charAt(0) == pattern.charAt(0)))
        if (patternMatch(pattern.substring(1), pattern2.substring(1),
                         MULTIPLE_CHAR, SINGLE_CHAR))
          return true;
    }
    return false;
  }

  /**
   * The escape character makes the next pattern character literal, even if it is a wildcard. With
   * '\\' as escape, "50\\%" matches only "50%": '5' and '0' match, then "\\%" matches the text '%'
   * and both strings end. An escape as the last pattern character fails.
   */
  public static boolean patternMatch(String pattern,
                                     String pattern2,
                                     char MULTIPLE_CHAR,
                                     char SINGLE_CHAR,
                                     char ESCAPE_CHAR)
  {
    if ((pattern.length() == 0) && (pattern2.length() == 0))
      return true;
    if (pattern2.length() == 0)
      return false;

    if (pattern2.charAt(0) == MULTIPLE_CHAR)
    {
      if (pattern2.length() == 1)
        return true;
      if (pattern2.charAt(1) == MULTIPLE_CHAR)
        return patternMatch(pattern, pattern2.substring(1), MULTIPLE_CHAR, SINGLE_CHAR,
                            ESCAPE_CHAR);
      // an escaped char is matched literally and skipped with its escape char
      boolean escaped = pattern2.charAt(1) == ESCAPE_CHAR && pattern2.length() > 2;
      for (int i=0; i<pattern.length();i++)
      {
        if (escaped ? pattern.charAt(i) == pattern2.charAt(2) :
            (pattern.charAt(i) == pattern2.charAt(1) ||
             pattern2.charAt(1) == SINGLE_CHAR))
          if (patternMatch(pattern.substring(i+1),
                           pattern2.substring(escaped ? 3 : 2), MULTIPLE_CHAR, SINGLE_CHAR,
                           ESCAPE_CHAR))
            return true;
      }
    }
    else
    {
      if (pattern.length() == 0)
        return false;
      if ((pattern2.charAt(0) == SINGLE_CHAR) ||
          (pattern2.charAt(0) == pattern.charAt(0)) ||
          (pattern2.charAt(0) == ESCAPE_CHAR))
      {
        int offset = 0;
        if (pattern2.charAt(0) == ESCAPE_CHAR)
        {
          // an escape char must be followed by the literal char it escapes
          if (pattern2.length() > 1 && pattern.charAt(0) == pattern2.charAt(1))
          {
            // move pattern2's offset past the escape char
            offset = 1;
          }
          else
          {
            return false;
          }
        }
        if (patternMatch(pattern.substring(1), pattern2.substring(1 + offset),
                         MULTIPLE_CHAR, SINGLE_CHAR, ESCAPE_CHAR))
          return true;
      }
    }
    return false;
  }
}
