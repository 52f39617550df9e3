/*
 * Checks DefaultValidator.validate against messages built field by field. One message carrying
 * tags 8, 9, 35, 49, 56, 34, 52 and 10 must pass, and each test that leaves out exactly one of
 * them must throw MessageException. Four message types must fail until one more type-specific
 * field is added. Values such as body length 12 and checksum "123" are set by hand, and the tests
 * expect validate to accept them as given.
 */
package com.melnebex.fix.message;

import com.melnebex.fix.exception.MessageException;

import junit.framework.TestCase;

public class DefaultValidatorTestCase extends TestCase {

  /**
   * One validator instance serves every test method run on this test object.
   */
  private final DefaultValidator validator;

  /**
   * Constructor for DefaultValidatorTestCase.
   */
  public DefaultValidatorTestCase() {
    super();

    validator = new DefaultValidator();
  }

  /**
   * Baseline with all eight tags, which must validate without throwing; tag 8 goes through the int
   * overload of setField and the rest through the String overload, so both forms are exercised.
   */
  public void testCommonFieldsOK() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("9", 12);
    m.setField("35", "D");
    m.setField("49", "SenderID");
    m.setField("56", "TargetID");
    m.setField("34", 1);
    m.setField("52", "20050101-12:45:55");
    m.setField("10", "123");

    validator.validate(m);
  }

  /**
   * Same as the baseline minus tag 8, so the failure can only come from that omission.
   */
  public void testMissingBeginString() throws MessageException
  {
    Message m = new Message();

    m.setField("9", 12);
    m.setField("35", "D");
    m.setField("49", "SenderID");
    m.setField("56", "TargetID");
    m.setField("34", 1);
    m.setField("52", "20050101-12:45:55");
    m.setField("10", "123");

    try
    {
      validator.validate(m);
      // Reached only if validate returns normally, so the test passes only when MessageException
      // is thrown.
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }
  }

  /**
   * Baseline minus tag 9 only.
   */
  public void testMissingBodyLength() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("35", "D");
    m.setField("49", "SenderID");
    m.setField("56", "TargetID");
    m.setField("34", 1);
    m.setField("52", "20050101-12:45:55");
    m.setField("10", "123");

    try
    {
      validator.validate(m);
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }
  }

  /**
   * Baseline minus tag 35 only.
   */
  public void testMissingMsgType() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("9", 12);
    m.setField("49", "SenderID");
    m.setField("56", "TargetID");
    m.setField("34", 1);
    m.setField("52", "20050101-12:45:55");
    m.setField("10", "123");

    try
    {
      validator.validate(m);
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }
  }

  /**
   * Baseline minus tag 49 only.
   */
  public void testMissingSenderCompID() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("9", 12);
    m.setField("35", "D");
    m.setField("56", "TargetID");
    m.setField("34", 1);
    m.setField("52", "20050101-12:45:55");
    m.setField("10", "123");

    try
    {
      validator.validate(m);
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }
  }

  /**
   * Baseline minus tag 56 only.
   */
  public void testMissingTargetCompID() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("9", 12);
    m.setField("35", "D");
    m.setField("49", "SenderID");
    m.setField("34", 1);
    m.setField("52", "20050101-12:45:55");
    m.setField("10", "123");

    try
    {
      validator.validate(m);
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }
  }

  /**
   * Baseline minus tag 34 only.
   */
  public void testMissingMsgSeqNum() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("9", 12);
    m.setField("35", "D");
    m.setField("49", "SenderID");
    m.setField("56", "TargetID");
    m.setField("52", "20050101-12:45:55");
    m.setField("10", "123");

    try
    {
      validator.validate(m);
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }
  }

  /**
   * Baseline minus tag 52 only.
   */
  public void testMissingSendingTime() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("9", 12);
    m.setField("35", "D");
    m.setField("49", "SenderID");
    m.setField("56", "TargetID");
    m.setField("34", 1);
    m.setField("10", "123");

    try
    {
      validator.validate(m);
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }
  }

  /**
   * Baseline minus tag 10 only.
   */
  public void testMissingCheckSum() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("9", 12);
    m.setField("35", "D");
    m.setField("49", "SenderID");
    m.setField("56", "TargetID");
    m.setField("34", 1);
    m.setField("52", "20050101-12:45:55");

    try
    {
      validator.validate(m);
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }
  }

  /**
   * Message type "1" with only the baseline fields must fail, and adding tag 112 must make it
   * pass, so the validator requires that tag for this type.
   */
  public void testMSGTestRequest() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("9", 12);
    m.setField("35", "1");
    m.setField("49", "SenderID");
    m.setField("56", "TargetID");
    m.setField("34", 1);
    m.setField("52", "20050101-12:45:55");
    m.setField("10", "123");

    try
    {
      validator.validate(m);
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }

    // Setting the missing tag on the same message turns the expected failure into a pass.
    m.setField("112", "1");
    validator.validate(m);
  }

  /**
   * Type "2" carries tag 7 from the start yet must still fail, so tag 7 alone is not enough;
   * adding tag 16 must make it pass.
   */
  public void testMSGResendRequest() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("9", 12);
    m.setField("35", "2");
    m.setField("49", "SenderID");
    m.setField("56", "TargetID");
    m.setField("34", 1);
    m.setField("52", "20050101-12:45:55");
    m.setField("10", "123");
    m.setField("7", "1");

    try
    {
      validator.validate(m);
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }

    m.setField("16", "5");
    validator.validate(m);
  }

  /**
   * Type "3" must fail until tag 45 is added.
   */
  public void testMSGReject() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("9", 12);
    m.setField("35", "3");
    m.setField("49", "SenderID");
    m.setField("56", "TargetID");
    m.setField("34", 1);
    m.setField("52", "20050101-12:45:55");
    m.setField("10", "123");

    try
    {
      validator.validate(m);
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }

    m.setField("45", "1");
    validator.validate(m);
  }

  /**
   * Type "4" must fail until tag 36 is added.
   */
  public void testMSGSequenceReset() throws MessageException
  {
    Message m = new Message();

    m.setField(8, "FIX.4.2");
    m.setField("9", 12);
    m.setField("35", "4");
    m.setField("49", "SenderID");
    m.setField("56", "TargetID");
    m.setField("34", 1);
    m.setField("52", "20050101-12:45:55");
    m.setField("10", "123");

    try
    {
      validator.validate(m);
      assertTrue(false);
    }
    catch (MessageException ex)
    {
    }

    m.setField("36", "1");
    validator.validate(m);
  }
}
