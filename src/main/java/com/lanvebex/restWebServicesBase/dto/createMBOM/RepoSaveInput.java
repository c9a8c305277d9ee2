package com.lanvebex.restWebServicesBase.dto.createMBOM;

import com.lanvebex.restWebServicesBase.dao.AsyncOperation;
import com.lanvebex.restWebServicesBase.dao.JobStatus;

/**
 * @class RepoSaveInput
 *
 *  The Class RepoSaveInput.
 *  Information to save in the repository for an asynchronous operation.
 */
public class RepoSaveInput {
	
	public String correlationId;
	public AsyncOperation operation;
	public String owner;
	public String mfgId;
	public String userData;
	public JobStatus status;
	/**
	 * The storage request is held as a String, not as a CreateMBOMReqDTO4Storage object.
	 * Converting it is left to the caller.
	 */
	public String cmReqDTO4Storage;
	
	
	/**
	 *
	 * @param correlationId
	 * @param operation
	 * @param owner
	 * @param mfgId
	 * @param userData
	 * @param status
	 * @param cmReqDTO4Storage
	 */
	public RepoSaveInput(String correlationId, AsyncOperation operation, String owner, String mfgId, String userData, JobStatus status, String cmReqDTO4Storage) {
		// All seven arguments are stored without checks. The String ones are positional, so their
		// order must match the parameter list.
		super();
		this.correlationId = correlationId;
		this.operation = operation;
		this.owner = owner;
		this.mfgId = mfgId;
		this.userData = userData;
		this.status = status;
		this.cmReqDTO4Storage = cmReqDTO4Storage;
	}

	public RepoSaveInput(){
		//Default constructor
	}
}
