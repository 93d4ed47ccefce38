-- Stand-in for the declaration database: schema duk_loader_s1061, written from the calls of the
-- s1061 plug-in (melbedor v1 DbAccessImpl). The declaration in hand is current_setting('dec.id').
drop schema if exists duk_loader_s1061 cascade;
create schema duk_loader_s1061;

create sequence duk_loader_s1061.numar_inregistrare;

create table duk_loader_s1061.bilant1061 (
	id bigint primary key,
	luna varchar, an varchar, cui varchar, den varchar, adresa varchar, telefon varchar, regCom varchar,
	caen varchar, bifaMC varchar, tipBIL varchar, codTT varchar, codJJ varchar, codPP varchar,
	nume_admin varchar, nume_intocmit varchar, calit_intocmit varchar, nri_intocmit varchar,
	nume_auditor varchar, inreg_auditor varchar, cui_auditor varchar, totalPlata_A varchar, codLei varchar,
	data_inregistrare varchar,
	numar_inregistrare varchar,
	erori int
);

create table duk_loader_s1061.f07 (
	id bigint primary key,
	F07_0652 varchar, F08_0522 varchar, F08_0532 varchar
);

-- The submission record: 'D' when the submission came with a ZIP; no row means 'N'.
create table duk_loader_s1061.depunere (
	id bigint primary key,
	exista_zip char(1) not null
);

-- Stores the 22 values in the order of the table's columns, luna to codLei; a second load of the
-- same declaration is an error at level 4.
create function duk_loader_s1061.insert_bilant1061(out message varchar, out level int, variadic v varchar[]) as $$
begin
	insert into duk_loader_s1061.bilant1061 values (current_setting('dec.id')::bigint,
		v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15],
		v[16], v[17], v[18], v[19], v[20], v[21], v[22]);
exception when unique_violation then
	message := 'declaratia ' || current_setting('dec.id') || ' este deja incarcata';
	level := 4;
end $$ language plpgsql;

create function duk_loader_s1061.insert_f07(out message varchar, out level int,
		p_F07_0652 varchar, p_F08_0522 varchar, p_F08_0532 varchar) as $$
begin
	insert into duk_loader_s1061.f07 values (current_setting('dec.id')::bigint, p_F07_0652, p_F08_0522, p_F08_0532);
exception when unique_violation then
	message := 'F07 al declaratiei ' || current_setting('dec.id') || ' este deja incarcat';
	level := 4;
end $$ language plpgsql;

-- Registers the stored declaration once (date without '/', number from the sequence) and answers
-- the name of its archive files and whether the submission came with a ZIP.
create function duk_loader_s1061.validari_finale(out message varchar, out level int,
		out nume_fisier varchar, out exista_zip varchar) as $$
declare
	r duk_loader_s1061.bilant1061;
begin
	update duk_loader_s1061.bilant1061 b
		set data_inregistrare = coalesce(b.data_inregistrare, to_char(current_date, 'DD.MM.YYYY')),
			numar_inregistrare = coalesce(b.numar_inregistrare, nextval('duk_loader_s1061.numar_inregistrare')::varchar)
		where b.id = current_setting('dec.id')::bigint returning * into r;
	if r.id is null then
		message := 'declaratia ' || current_setting('dec.id') || ' nu are bilant incarcat';
		level := 4;
		return;
	end if;
	nume_fisier := '1061_' || r.an || r.luna || '_' || r.cui || '_' || r.data_inregistrare || '_' || r.numar_inregistrare;
	exista_zip := coalesce((select d.exista_zip from duk_loader_s1061.depunere d where d.id = r.id), 'N');
end $$ language plpgsql;

-- Records the number of errors of the load on the stored declaration.
create function duk_loader_s1061.end_declaratie(out message varchar, out level int, p_erori int) as $$
begin
	update duk_loader_s1061.bilant1061 set erori = p_erori where bilant1061.id = current_setting('dec.id')::bigint;
	if not found then
		message := 'declaratia ' || current_setting('dec.id') || ' nu are bilant incarcat';
		level := 4;
	end if;
end $$ language plpgsql;
