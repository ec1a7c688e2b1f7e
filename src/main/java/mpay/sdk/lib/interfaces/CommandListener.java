/*
 * Callbacks that deliver the results of reader commands to the caller. Two general callbacks carry
 * an error id, its message and extra info. Each remaining callback reports one command, mostly as
 * a success flag plus any fields it returns. The per-command callbacks line up by name with the
 * command names listed in Commands.COMMANDS.
 */
package mpay.sdk.lib.interfaces;

public interface CommandListener {
	
	
	/**
	 * Receive SDK response
	 */
	public void		onSDKResponse(int errorID, String errorMessage, String info);
	
	/**
	 * Receive reader response
	 */
	public void		onReaderResponse(int errorID, String errorMessage, String info);
	
	
	/**
	 * Has no success flag; isICC tells whether the card is an IC card, and the other three values
	 * arrive as text.
	 */
	public void		onMagCardData(boolean isICC , String cardholder, String cardNo, String serviceCode);
	
	
	
	public void		onGetVersion(boolean status, String version);
	
	
	public void		onSetBluetoothDeviceName(boolean status);
	
	
	public void		onGetReaderSN(boolean status, String readerSN);
	
	
	public void		onGiveUpAction(boolean status);
	
	
	public void		onDetectBattery(boolean status, String chargeStatus);
	
	
	public void		onSetReaderSN(boolean status);	
	
	
	public void		onUpdateMasterKey(boolean status);
	
	

	public void		onSetSleepTimer(boolean status);
	
	
	
	public void		onICCStatus(boolean status, String message);
	
	
	
	public void		onICCPowerOn(boolean status, String message);
	
	
	
	public void		onICCPowerOff(boolean status);
	
	
	
	public void		onICCAccess(boolean status, String message);
	
	
	
	public void		onUpdateTerminalParameters(boolean status);
		
	
	
	public void		onSignIn(boolean status);
	
	/**
	 * Like onMagCardData and onTransactionStart2, this has no success flag; the first argument
	 * tells whether the transaction runs on an IC card.
	 */
	public void		onTransactionStart(boolean isICCardTransaction, String panSN, String issuerPK, String issuerPKExp, String icData, String pan, String expiry, String additionalData);
	
	public void		onIssuerAuthStatus(boolean status);
	
	public void		onPINPadTest(boolean status, String firmwareVersion);
	
	public void		onTransactionStart2(boolean isPinOn, String pan);
	
	public void		onTransactionEncryptData(boolean status, String response);
	
	public void		onCalculateX99MAC(boolean status, String MAC);
	
	public void		onIssuerAuthStatus2(boolean status, String passThruData);

}
