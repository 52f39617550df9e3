/*
 * Holds the fixed text values that enumerated fields take, as public static final Strings grouped
 * by a name prefix such as ORDER_STATUS_ or HKSE_SH_. It has no methods, and a private constructor
 * keeps it a pure namespace. Callers compare incoming field text with these constants or write
 * them into outgoing fields, so each value must be kept exactly as written, including case and
 * spacing, because String.equals is case-sensitive. The same text often appears in several groups,
 * for example "normal" or "C", so the field a value comes from, not the value alone, decides which
 * group applies.
 */
package com.melnebex.orc.constants;

/**
 * This class contains all the possible enumerated values.
*/
public class OrcEnums
{
	// prevent from being instantiated
	private OrcEnums()
	{
	}

	/**
	 * Activation values are all lower case, so text such as "Exchange" does not equal
	 * ACTIVATE_Exchange.
	 */
	public final static String ACTIVATE_Exchange = "exchange";
	public final static String ACTIVATE_Internal = "internal";
	public final static String ACTIVATE_No = "no";

	/**
	 * Asset type names are capitalised, and ASSETTYPE_InterestRate contains a space.
	 * ASSETTYPE_Other has the same text "Other" as ORIGIN_Other, so the two can only be told apart
	 * by the field they were read from.
	 */
	public final static String ASSETTYPE_Equities = "Equities";
	public final static String ASSETTYPE_InterestRate = "Interest Rate";
	public final static String ASSETTYPE_Commodities = "Commodities";
	public final static String ASSETTYPE_Currencies = "Currencies";
	public final static String ASSETTYPE_Other = "Other";

	/**
	 * The side of an order is lower case, unlike the FEED_ACTION_ and ORDER_REQUEST_ values, which
	 * start with a capital letter.
	 */
	public final static String BUY_OR_SELL_Buy = "buy";
	public final static String BUY_OR_SELL_Sell = "sell";

	/**
	 * FEED_ACTION_Delete has the same text as ORDER_REQUEST_Delete, so a reverse lookup keyed only
	 * by value would merge the two.
	 */
	public final static String FEED_ACTION_Insert = "Insert";
	public final static String FEED_ACTION_Update = "Update";
	public final static String FEED_ACTION_Delete = "Delete";

	/**
	 * History entries are multi-word phrases, and the market order one is written as the single
	 * word "Marketorder", so take the text from this constant rather than building it from the
	 * constant's name.
	 */
	public final static String HISTORY_ACTION_Order_Insert = "Order insert";
	public final static String HISTORY_ACTION_Order_Update = "Order update";
	public final static String HISTORY_ACTION_MarketOrderUpdate = "Marketorder update";

	/**
	 * Instrument kinds are descriptive phrases whose capitalisation varies from entry to entry,
	 * and many option kinds end in a separate Call or Put word. Comparisons are exact, so use
	 * these constants instead of retyping the phrases.
	 */
	public final static String KIND_Asian_ARO_Call = "Asian ARO Call";
	public final static String KIND_Asian_ARO_Put = "Asian ARO Put";
	public final static String KIND_Asian_ARO_Quanto_Call = "Asian ARO Quanto Call";
	public final static String KIND_Asian_ARO_Quanto_Put = "Asian ARO Quanto Put";
	public final static String KIND_Asian_Forward_Start_Call = "Asian forward start Call";
	public final static String KIND_Asian_Forward_Start_Put = "Asian forward start Put";
	public final static String KIND_Bank_Bill_Future = "Bank bill future";
	public final static String KIND_Barrier_Down_And_In_Call = "Barrier down and in Call";
	public final static String KIND_Barrier_Down_And_In_Put = "Barrier down and in Put";
	public final static String KIND_Barrier_Down_And_Out_Call = "Barrier down and out Call";
	public final static String KIND_Barrier_Down_And_Out_Put = "Barrier down and out Put";
	public final static String KIND_Barrier_Up_And_In_Call = "Barrier up and in Call";
	public final static String KIND_Barrier_Up_And_In_Put = "Barrier up and in Put";
	public final static String KIND_Barrier_Up_And_Out_Call = "Barrier up and out Call";
	public final static String KIND_Barrier_Up_And_Out_Put = "Barrier up and out Put";
	public final static String KIND_Basket = "Basket";
	public final static String KIND_Binary_Call = "Binary Call";
	public final static String KIND_Binary_Put = "Binary Put";
	public final static String KIND_Bond_Future = "Bond future";
	public final static String KIND_Call = "Call";
	public final static String KIND_Cap_Call = "Cap Call";
	public final static String KIND_Cap_Put = "Cap Put";
	public final static String KIND_Certificate = "Certificate";
	public final static String KIND_Combo = "Combo";
	public final static String KIND_Composite = "Composite";
	public final static String KIND_Composite_Call = "Composite Call";
	public final static String KIND_Composite_Put = "Composite Put";
	public final static String KIND_Compound_On_Call_Call = "Compound on call Call";
	public final static String KIND_Compound_On_Call_Put = "Compund on call Put";
	public final static String KIND_Compound_On_Put_Call = "Compound on put Call";
	public final static String KIND_Compound_On_Put_Put = "Compound on put Put";
	public final static String KIND_Convertible = "Convertible";
	public final static String KIND_Deposit = "Deposit";
	public final static String KIND_Digital_Corridor_Call = "Digital corridor Call";
	public final static String KIND_Eurofuture = "Eurofuture";
	public final static String KIND_FRA = "FRA";
	public final static String KIND_FRN = "FRN";
	public final static String KIND_Fixed_Notional_Swap = "Fixed notional swap";
	public final static String KIND_Floating_Notional_Swap = "Floating notional swap";
	public final static String KIND_Floor_Call = "Floor Call";
	public final static String KIND_Floor_Put = "Floor Put";
	public final static String KIND_Forward = "Forward";
	public final static String KIND_Forward_Start_Call = "Forward start Call";
	public final static String KIND_Forward_Start_Put = "Forward start put";
	public final static String KIND_Future = "Future";
	public final static String KIND_Futures_Limit = "Futures limit";
	public final static String KIND_FX = "FX";
	public final static String KIND_Instalment_Warrant_Call = "Instalment warrant Call";
	public final static String KIND_IR_SWAP = "IR swap";
	public final static String KIND_Index = "Index";
	public final static String KIND_Index_Basket = "Index basket";
	public final static String KIND_Interim_Spot = "Interim spot";
	public final static String KIND_LEPO_Call = "LEPO Call";
	public final static String KIND_New_Contract = "New contract";
	public final static String KIND_New_Contract_Put = "New contract Put";
	public final static String KIND_OTC_Call = "OTC Call";
	public final static String KIND_OTC_Put = "OTC Put";
	/**
	 * The value is just "Combination", so incoming text "Combination" maps to this constant even
	 * though the name carries an OTC part.
	 */
	public final static String KIND_OTC_Combination = "Combination";
	public final static String KIND_Put = "Put";
	public final static String KIND_Quanto_Call = "Quanto Call";
	public final static String KIND_Quanto_Put = "Quanto Put";
	public final static String KIND_Range_In_Call = "Range in Call";
	public final static String KIND_Range_In_Put = "Range in Put";
	public final static String KIND_Range_Out_Call = "Range out Call";
	public final static String KIND_Range_Out_Put = "Range out Put";
	public final static String KIND_Ratio = "Ratio";
	public final static String KIND_Repo = "Repo";
	public final static String KIND_Spot = "Spot";
	public final static String KIND_Stock_Load = "Stock loan";
	public final static String KIND_Structured_Note_Call = "Structured note Call";
	public final static String KIND_Structured_Note_Put = "Structured note Put";
	public final static String KIND_Volatility_Trade = "Volatility trade";
	public final static String KIND_Warrant_Call = "Warrant Call";
	public final static String KIND_Warrant_Put = "Warrant Put";

	/**
	 * Market order statuses are lower case, while the MARKET_STATUS_ values below are capitalised,
	 * so the two groups follow different case rules.
	 */
	public final static String MARKET_ORDER_STATUS_Active = "active";
	public final static String MARKET_ORDER_STATUS_Inactive = "inactive";

	public final static String MARKET_STATUS_Connected = "Connected";
	public final static String MARKET_STATUS_Disconnected = "Disconnected";

	public final static String MONITOR_CONDITION_LowerOrEqual = "Lower or Equal";
	public final static String MONITOR_CONDITION_LargerOrEqual = "Larger or Equal";

	public final static String MONITOR_TYPE_Bid = "Bid";
	public final static String MONITOR_TYPE_Offer = "Offer";
	public final static String MONITOR_TYPE_Last = "Last";

	public final static String ORDER_KIND_NormalOrder = "Normal order";
	public final static String ORDER_KIND_ParentOrder = "Parent order";

	/**
	 * "normal" here is the same text as PRICE_CONDITION_Normal and VOLUME_CONDITION_Normal, all in
	 * lower case.
	 */
	public final static String ORDER_EXECUTION_STYLE_Cross = "cross";
	public final static String ORDER_EXECUTION_STYLE_Custom = "custom";
	public final static String ORDER_EXECUTION_STYLE_Normal = "normal";
	public final static String ORDER_EXECUTION_STYLE_Stop = "stop";

	/**
	 * The text "Validate orders" is a prefix of ORDER_VALIDATE_ValidateOrdersUsingRules, so a
	 * startsWith test matches both; only equals tells them apart.
	 */
	public final static String ORDER_VALIDATE_AllowOrders = "Allow orders";
	public final static String ORDER_VALIDATE_ValidateOrders = "Validate orders";
	public final static String ORDER_VALIDATE_ValidateOrdersUsingRules = "Validate orders using rules";
	public final static String ORDER_VALIDATE_StopOrders = "Stop orders";

	/**
	 * Order statuses are title-case phrases with spaces. ORDER_STATUS_InternalDelete,
	 * ORDER_STATUS_InternalError and ORDER_STATUS_InternalAdd all start with "Internal ", so a
	 * prefix test does not single one out.
	 */
	public final static String ORDER_STATUS_Ok = "Ok";
	public final static String ORDER_STATUS_MarketError = "Market Error";
	public final static String ORDER_STATUS_NoMarketAccess = "No Market Access";
	public final static String ORDER_STATUS_InternalDelete = "Internal Delete";
	public final static String ORDER_STATUS_InternalError = "Internal Error";
	public final static String ORDER_STATUS_SafetyLimitsExceeded = "Safety Limits Exceeded";
	public final static String ORDER_STATUS_OrderValidationFailed = "Order Validation Failed";
	public final static String ORDER_STATUS_NotSupported = "Not Supported";
	public final static String ORDER_STATUS_InternalAdd = "Internal Add";

	/**
	 * ORDER_REQUEST_None is the word "None", not an empty string, so it does not equal an empty
	 * field value.
	 */
	public final static String ORDER_REQUEST_None = "None";
	public final static String ORDER_REQUEST_Activate = "Activate";
	public final static String ORDER_REQUEST_Inactivate = "Inactivate";
	public final static String ORDER_REQUEST_Modify = "Modify";
	public final static String ORDER_REQUEST_Delete = "Delete";
	public final static String ORDER_REQUEST_Acknowledge = "Acknowledge";

	/**
	 * ORIGIN_OrcImport holds only "Import", without the Orc word that appears in its name.
	 */
	public final static String ORIGIN_OrcTrader = "Orc Trader";
	public final static String ORIGIN_OrcProtocol = "Orc Protocol";
	public final static String ORIGIN_OrcImport = "Import";
	public final static String ORIGIN_Other = "Other";

	/**
	 * Price and volume conditions both contain "ignore" and "normal", so only the field being read
	 * distinguishes PRICE_CONDITION_Ignore from VOLUME_CONDITION_Ignore.
	 */
	public final static String PRICE_CONDITION_AtMarket = "at market";
	public final static String PRICE_CONDITION_Ignore = "ignore";
	public final static String PRICE_CONDITION_Normal = "normal";

	public final static String QUOTE_ACTION_Suggest = "Suggest";
	public final static String QUOTE_ACTION_Send = "Send";
	public final static String QUOTE_ACTION_Zap = "Zap";

	/**
	 * Validity values are lower case, and VALIDITY_UntilCancelled contains a space.
	 */
	public final static String VALIDITY_Immediate = "immediate";
	public final static String VALIDITY_Today = "today";
	public final static String VALIDITY_UntilCancelled = "until cancelled";

	/**
	 * VOLATILITY_DAY_CONVENTION_TradingDays is "Trading days", with a space and a lower-case d.
	 */
	public final static String VOLATILITY_DAY_CONVENTION_Actual = "Actual";
	public final static String VOLATILITY_DAY_CONVENTION_TradingDays = "Trading days";

	/**
	 * VOLUME_CONDITION_AllOrNothing is three lower-case words separated by single spaces.
	 */
	public final static String VOLUME_CONDITION_AllOrNothing = "all or nothing";
	public final static String VOLUME_CONDITION_Ignore = "ignore";
	public final static String VOLUME_CONDITION_Normal = "normal";

	/**
	 * Short case-sensitive codes, mostly three characters long, with _CD_NO and _CD_TR two
	 * characters long. Upper and mixed case sit side by side, such as "MLM" beside "Mtl", so exact
	 * spelling matters.
	 */
	public final static String _CD_Now = "Now";
	public final static String _CD_PNP = "PNP";
	public final static String _CD_At0 = "AtO";
	public final static String _CD_AtC = "AtC";
	public final static String _CD_LMC = "LMC";
	public final static String _CD_Mtl = "Mtl";
	public final static String _CD_MLM = "MLM";
	public final static String _CD_LoC = "LoC";
	public final static String _CD_LoO = "LoO";
	public final static String _CD_Lot = "Lot";
	public final static String _CD_OLA = "OLA";
	public final static String _CD_PIP = "PIP";
	public final static String _CD_Con = "Con";
	public final static String _CD_Flx = "Flx";
	public final static String _CD_GiS = "GiS";
	public final static String _CD_NO = "NO";
	public final static String _CD_TR = "TR";
	public final static String _CD_Cro = "Cro";
	public final static String _CD_Fac = "Fac";
	public final static String _CD_Cab = "Cab";

	// CUSTOM //////////////////////


	//LocateEnabled used for ARCA
	public final static String ARCA_M1_LocateEnabled = "Y";
	/**
	 * The ARCA_M1_ flag uses the letters Y and N, while ARCA_SS_ below uses digits, so code
	 * reading these two flags must not treat them as one format.
	 */
	public final static String ARCA_M1_LocateDisabled= "N";

	//ShortSell used for ARCA
	public final static String ARCA_SS_ShortSell = "1";
	/**
	 * ARCA_SS_ShortSell has the same text "1" as ARCA_TS_Opening, so the field it is read from
	 * decides its meaning.
	 */
	public final static String ARCA_SS_NotShortSell = "0";

	//TradingSession used for ARCA
	public final static String ARCA_TS_Opening = "1";
	/**
	 * Trading session values are 1, 2 and 4; no constant here holds 3.
	 */
	public final static String ARCA_TS_Core = "2";
	public final static String ARCA_TS_Late = "4";


	// BDM Order Model info
	public final static String BDM_OM_CMTA = "C";
	public final static String BDM_OM_NONE = "";

	/**
	 * Order roles mix digits and letters, and several letters recur elsewhere in BDM: "S" in
	 * BDM_UO_Speculator, "H" in BDM_UO_Hedger, and "O" in BDM_PA_Opening. The letter alone
	 * therefore does not name the group.
	 */
	public final static String BDM_OR_Customer = "1";
	public final static String BDM_OR_House = "2";
	public final static String BDM_OR_Pro = "4";
	public final static String BDM_OR_NC = "5";
	public final static String BDM_OR_ClientInsider = "I";
	public final static String BDM_OR_HouseInsider = "N";
	public final static String BDM_OR_ProInsider = "S";
	public final static String BDM_OR_ClientShareholder = "H";
	public final static String BDM_OR_HouseShareholder = "O";
	public final static String BDM_OR_ProShareholder = "L";

	/**
	 * BDM_PA_Closing and BDM_OM_CMTA both hold "C".
	 */
	public final static String BDM_PA_Opening = "O"; // Open
	public final static String BDM_PA_Closing = "C"; // Close

	public final static String BDM_UO_MarketMaker = "M";
	public final static String BDM_UO_Speculator = "S";
	public final static String BDM_UO_Hedger = "H";


	/* *************************************** */
	/* BOX additional data                     */
	/* *************************************** */

	public final static String BOX_CT_NormalOrder = "1";
	/**
	 * The BOX_CT_ digits overlap with BOX_HI_, since both groups use 1 to 3, so which group a
	 * digit belongs to comes from its field.
	 */
	public final static String BOX_CT_NoNbboControls = "2";
	public final static String BOX_CT_NoOlaRouting = "3";
	public final static String BOX_CT_OlaOrder = "4";

	/**
	 * Exchange codes are single upper-case letters, one per named exchange.
	 */
	public final static String BOX_ED_AMEX = "A";
	public final static String BOX_ED_CBOE = "C";
	public final static String BOX_ED_ISE= "I";
	public final static String BOX_ED_PCX = "P";
	public final static String BOX_ED_PHLX = "X";

	public final static String BOX_HI_AutoNoBrokerIntervention = "1";
	public final static String BOX_HI_AutoBrokerIntervention = "2";
	public final static String BOX_HI_ManualBestExecution = "3";

	// BOX Order Model info starts here:
	public final static String BOX_OM_CMTA = "C";
	public final static String BOX_OM_NONE = "";

	/**
	 * Unlike BDM_OR_, these BOX_OR_ values are only the digits 6 to 8, which no BDM_OR_ constant
	 * uses.
	 */
	public final static String BOX_OR_Customer = "6";
	public final static String BOX_OR_Broker = "7";
	public final static String BOX_OR_MarketMaker = "8";

	/**
	 * BOX_OT_Principal's "P" is also the text of BOX_ED_PCX.
	 */
	public final static String BOX_OT_Principal = "P";
	public final static String BOX_OT_RisklessPrincipal = "R";

	/* ********** END ********** */


	/* **************************************** */
	/* HKSE additional data                     */
	/* **************************************** */

	public final static String HKSE_TY_LimitOrder = "76";
	/**
	 * HKSE_TY_ values are two-digit decimal strings. "76" is also HKSE_HE_LiquidatingHedge, and
	 * "69" is also HKSE_HE_Hedging.
	 */
	public final static String HKSE_TY_EnhancedLimitOrder = "69";
	public final static String HKSE_TY_SpecialLimitOrder = "83";
	public final static String HKSE_TY_AveragePriceOrder = "86";
	public final static String HKSE_TY_Auction = "65";
	public final static String HKSE_TY_AuctionLimit = "73";

	/**
	 * HKSE_OR_None, HKSE_HE_None and HKSE_SH_None all hold "32", and "65" appears in HKSE_TY_,
	 * HKSE_OR_ and HKSE_SH_, so a value must be read together with its field.
	 */
	public final static String HKSE_OR_None = "32";
	public final static String HKSE_OR_Agen = "65";
	public final static String HKSE_OR_Principal = "80";
	public final static String HKSE_OR_RT = "78";

	/**
	 * "78" in this group is shared with HKSE_OR_RT and HKSE_SH_NonShortSelling.
	 */
	public final static String HKSE_HE_None = "32";
	public final static String HKSE_HE_Hedging = "69";
	public final static String HKSE_HE_LiquidatingHedge = "76";
	public final static String HKSE_HE_NoneHedging = "78";

	/**
	 * HKSE_SH_ constants are not listed in numeric order, since HKSE_SH_IndexArbitrage and
	 * HKSE_SH_StopFuture come last with lower codes, so code must not rely on their order.
	 */
	public final static String HKSE_SH_None = "32";
	public final static String HKSE_SH_Cover = "67";
	public final static String HKSE_SH_ShortSellingForMarketMaker = "77";
	public final static String HKSE_SH_NonShortSelling = "78";
	public final static String HKSE_SH_ShortSelling = "89";
	public final static String HKSE_SH_IndexArbitrage = "65";
	public final static String HKSE_SH_StopFuture = "70";


	/* ********** END ********** */
}
